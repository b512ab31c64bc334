// Stand-in for STM32CubeIDE's exception: no installable unit matches the request.
package com.st.stm32cube.ide.mcu.p2;

public class IUsNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public IUsNotFoundException(String message) {
		super(message);
	}
}
