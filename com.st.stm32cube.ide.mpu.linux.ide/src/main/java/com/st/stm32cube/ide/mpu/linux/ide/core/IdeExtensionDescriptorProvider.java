/*
 * Creates one descriptor when the class loads and returns that same object from every getInstance
 * call, so all callers share it.
 */
package com.st.stm32cube.ide.mpu.linux.ide.core;

import com.st.stm32cube.ide.mcu.ide.registry.IIdeExtensionDescriptor;
import com.st.stm32cube.ide.mcu.ide.registry.IIdeExtensionDescriptorProvider;

public class IdeExtensionDescriptorProvider implements IIdeExtensionDescriptorProvider {

	private static final IIdeExtensionDescriptor ideExtensionDescriptor = new IdeExtensionDescriptor();

	@Override
	public IIdeExtensionDescriptor getInstance() {
		return ideExtensionDescriptor;
	}

}
