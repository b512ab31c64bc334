// Stand-in for STM32CubeIDE's ecosystem integration helper: reads the MCU name from an .ioc file.
package com.st.stm32cube.common.ecosystemintegration.core;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class MCUEcoSystemIntegrationHelper {

	public static IocGenerator getIocGenerator() {
		return new IocGenerator();
	}

	public static class IocGenerator {

		/** The .ioc file is a properties file; its MCU is the value of Mcu.Name. */
		public String getMcuName(File iocFile) throws CoreException {
			Properties ioc = new Properties();
			try (Reader reader = new FileReader(iocFile)) {
				ioc.load(reader);
			} catch (IOException e) {
				throw new CoreException(new Status(IStatus.ERROR, "com.st.stm32cube.ide.stubs", "Cannot read " + iocFile, e)); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return ioc.getProperty("Mcu.Name"); //$NON-NLS-1$
		}
	}
}
