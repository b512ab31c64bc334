// Stand-in for STM32CubeIDE's provider of IDE extension descriptors, contributed to the extension
// point com.st.stm32cube.ide.mcu.ide.registry.ideExtensionDescriptorProvider.
package com.st.stm32cube.ide.mcu.ide.registry;

public interface IIdeExtensionDescriptorProvider {

	IIdeExtensionDescriptor getInstance();
}
