/*
 * Holds only string constants with no behavior: property keys with their expected values, a
 * preference page id, a default version label, and two message keys. The class is abstract, so it
 * is never instantiated directly.
 */
package com.st.stm32cube.ide.mpu.linux.ide;

public abstract class OpenSTLinuxContants {
	
	public static final String P2_PROP_OPENSTLINUX = "openstlinux";
	/**
	 * Stored as the text "true", not as a boolean.
	 */
	public static final String P2_PROP_OPENSTLINUX_VAL = "true";
	public static final String P2_PROP_OPENSTLINUX_VERSION = "openstlinux_version";
	public static final String P2_PROP_OPENSTLINUX_TYPE = "openstlinux_type";
	/**
	 * Alternative values for the P2_PROP_OPENSTLINUX_TYPE key.
	 */
	public static final String P2_PROP_OPENSTLINUX_TYPE_SOURCES_VAL = "sources";
	public static final String P2_PROP_OPENSTLINUX_TYPE_SDK_VAL = "sdk";
	public static final String OPENSTLINUX_PREF_PAGE_ID = "com.st.openstlinux.sdk.openstlinux.core.manager"; //$NON-NLS-1$

	public static final String OPENSTLINUX_DEFAULT_VERSION = "openstlinux-6.6-yocto-scarthgap-mpu-v25.06.11";
	
	public static final String P2_PROP_SOC_MP1 = "mp1";
	public static final String P2_PROP_SOC_MP2 = "mp2";
	public static final String P2_PROP_MPU_ARCH = "arch";
	/**
	 * Alternative values for the P2_PROP_MPU_ARCH key.
	 */
	public static final String P2_PROP_MPU_ARCH_ARM32 = "arm";
	public static final String P2_PROP_MPU_ARCH_ARM64 = "arm64";
	
	/**
	 * Lookup keys, not user-visible text.
	 */
	public static final String OSTL_PC_PREREQ_KEY = "ostlPcPrereqKey";
 	public static final String OSTL_NOT_UBUNTU_KEY = "ostlNotUbuntuKey";
}
