/*
 * Runs the setup that follows creation of a project carrying the rich-OS-capable nature. It checks
 * the host OS and distribution, offers the PC prerequisites page, then either installs the
 * matching sources plugin through p2 or opens the SDK preference page. install drives the flow,
 * and ostlPluginInstall, ostlSDKSetup and getMpuName are its steps. Every dialog runs on the SWT
 * display thread: syncExec is used where an answer is needed and asyncExec for error and
 * information popups, and answers come back through atomic holders. Dialogs the user chose to skip
 * are remembered in the plugin preference store under the two OSTL keys.
 */
package com.st.stm32cube.ide.mpu.linux.ide.process;

import com.st.stm32cube.common.ecosystemintegration.core.MCUEcoSystemIntegrationHelper;
import com.st.stm32cube.common.logger.MCULoggerPlugin;
import com.st.stm32cube.common.projectcreation.core.ProjectUtilities;
import com.st.stm32cube.ide.common.services.core.helpers.HierarchicalProjectTreeRecoveryHelper;
import com.st.stm32cube.ide.common.services.project.HierarchicalProjectTree;
import com.st.stm32cube.ide.common.ui.exposed.UiHelper;
import com.st.stm32cube.ide.mcu.analytics.core.MCUAnalytics;
import com.st.stm32cube.ide.mcu.externaltools.MCUExternalToolsPlugin;
import com.st.stm32cube.ide.mcu.p2.IUsNotFoundException;
import com.st.stm32cube.ide.mcu.p2.P2Utils;
import com.st.stm32cube.ide.mcu.projectnatures.core.MxURichOSCapableProjectNature;
import com.st.stm32cube.ide.mpu.linux.ide.MPUIdePlugin;
import com.st.stm32cube.ide.mpu.linux.ide.OpenSTLinuxContants;
import com.st.stm32cube.ide.mpu.linux.ide.core.IdeExtensionDescriptor;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.IVersionedId;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Has only static members and no mutable state. The boolean returned by install is the only signal
 * to the caller about whether the project creation wizard should go on.
 */
public class OpenSTLinuxInstaller {

    /**
     * Shared title for the question, error and information popups raised by this class.
     */
    private static final String OSTL_POPUP_TITLE = "OpenSTLinux Setup";
    /**
     * Shown when p2 yields no sources unit to install or reports that none can be found.
     */
    private static final String DOWNLOAD_OSTL_PLUGIN_FAIL = "Unable to download OpenSTLinux plugins ! \n\nCheck your Network Connections settings in Preferences and try again.";

    /**
     * Check for prerequisites to configure the project with OpenSTLinux plugin
     * Display OpenSTLinux installation popup, if prerequisites are respected.
     *
     * @param newProject IProject
     * @return Returns false if the setup was stopped or the sources plugin
     *         installation was started, true otherwise.
     */
    public static boolean install(IProject newProject, IProgressMonitor monitor) {
        // Any exception not caught inside falls through to the handlers below, and the method then
        // returns true so the wizard continues.
        try {

            // If project has no specific nature do not install the plugin
            if (!ProjectUtilities.hasProjectNature(newProject, MxURichOSCapableProjectNature.NATURE_ID)) {
                // A project without the nature needs no setup, so creation simply proceeds.
                return true;
            }
            // On any other host, the error is posted without waiting for it, and the method
            // returns false at once to stop the wizard.
            if (!Platform.getOS().equals(Platform.OS_LINUX)) {
                // Display error message
                Display.getDefault()
                        .asyncExec(() -> MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Setup error",
                                "This operation is only supported on Linux !"));
                return false;
            }

            // We are on Linux, installer is needed
            final IPreferenceStore prefStore = MPUIdePlugin.getDefault().getPreferenceStore();

            // Stays null when the distribution check passes or fails in an unexpected way; a
            // non-null value triggers the warning dialog below.
            String reason = null;
            // Check if Linux distro is Ubuntu
            final File lsbRel = new File("/etc/lsb-release"); //$NON-NLS-1$
            // The file is read as plain lines, and only an exact line match counts: a quoted value
            // or trailing spaces in the DISTRIB_ID line would fail the check.
            try {
                // check file exists first
                if (!lsbRel.exists()) {
                    reason = lsbRel.getAbsolutePath() + " does not exist."; //$NON-NLS-1$
                } else {
                    final List<String> lsbRelInfo = Files.readAllLines(lsbRel.toPath());

                    if (!lsbRelInfo.stream().anyMatch(s -> s.equals("DISTRIB_ID=Ubuntu"))) //$NON-NLS-1$
                    {
                        reason = lsbRel.getAbsolutePath() + " does not refer to Ubuntu distro."; //$NON-NLS-1$
                    }
                }
            } catch (final IOException | SecurityException e) {
                // Files.readAllLines reports a permission problem as AccessDeniedException, a
                // subclass of IOException. That case becomes a reason for the warning, while any
                // other I/O or security error is only logged and leaves reason null, so the check
                // passes silently.
                if (e instanceof AccessDeniedException) {
                    reason = lsbRel.getAbsolutePath() + " can't be read by STM32CubeIDE."; //$NON-NLS-1$
                } else {
                    MCULoggerPlugin.logException("com.st.stm32cube.ide.mpu.linux.ide", e);
                }
            }

            // The warning is skipped only when the key holds "always". MessageDialogWithToggle
            // writes that value when the toggle is ticked and an affirmative button is pressed.
            if (reason != null && (!prefStore.contains(OpenSTLinuxContants.OSTL_NOT_UBUNTU_KEY) || !prefStore.getString(OpenSTLinuxContants.OSTL_NOT_UBUNTU_KEY).equals("always"))) //$NON-NLS-1$
            {
                MCULoggerPlugin.logInfoMessage("com.st.stm32cube.ide.mpu.linux.ide", "Ubuntu check failed, reason is: " + reason); //$NON-NLS-1$
                // here we must inform the user about the issue and activate the
                // "Do not show this
                // again" option
                final AtomicInteger choice = new AtomicInteger();

                // syncExec blocks this thread until the dialog closes, so choice is set before it
                // is read below. The holder is needed because a lambda cannot assign a local
                // variable.
                Display.getDefault().syncExec(() -> {
                    // A LinkedHashMap keeps insertion order, which fixes the button order as Yes
                    // then No.
                    LinkedHashMap<String, Integer> buttonLabelToId = new LinkedHashMap<>();
                    buttonLabelToId.put(IDialogConstants.YES_LABEL, IDialogConstants.YES_ID);
                    buttonLabelToId.put(IDialogConstants.NO_LABEL, IDialogConstants.NO_ID);
                    MessageDialogWithToggle dialog = MessageDialogWithToggle.open(MessageDialogWithToggle.WARNING,
                            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Linux distribution check..",
                            "The recommended Linux distribution for OpenSTLinux development is Ubuntu.\n\n" +
                                    "Continue anyway ?", "Do not show this dialog again", false,
                            prefStore, OpenSTLinuxContants.OSTL_NOT_UBUNTU_KEY, SWT.SHEET, buttonLabelToId);
                    choice.set(dialog.getReturnCode());
                });

                // Only an explicit No stops the setup. Closing the dialog in any other way gives a
                // different return code and continues.
                if (choice.get() == IDialogConstants.NO_ID) {
                    // stop the installer
                    return false;
                }
            }

            // Check if PC prerequisites are respected
            if (!prefStore.contains(OpenSTLinuxContants.OSTL_PC_PREREQ_KEY) || !prefStore.getString(OpenSTLinuxContants.OSTL_PC_PREREQ_KEY).equals("always")) {

                // This dialog never stops the flow. Its answer only decides whether the
                // prerequisites page is opened in an external browser. Pressing "No, open it now"
                // with the toggle ticked does not store "always", so the dialog appears again next
                // time.
                Display.getDefault().syncExec(() -> {
                    String wikiURL = "https://wiki.st.com/stm32mpu/wiki/PC_prerequisites"; //$NON-NLS-1$
                    LinkedHashMap<String, Integer> buttonLabelToId = new LinkedHashMap<>();
                    buttonLabelToId.put(IDialogConstants.NO_LABEL + ", open it now", IDialogConstants.NO_ID); //$NON-NLS-1$
                    buttonLabelToId.put(IDialogConstants.YES_LABEL, IDialogConstants.YES_ID);
                    MessageDialogWithToggle dialog = MessageDialogWithToggle.open(MessageDialogWithToggle.QUESTION,
                            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "PC Prerequisites...",
                            "OpenSTLinux development requires specifics packages on host workstation.\n" +
                                    "See " + wikiURL + "\n\n" +
                                    "Did you already read the PC prerequisites Wiki page?",
                            "Do not show this dialog again", false,
                            prefStore, OpenSTLinuxContants.OSTL_PC_PREREQ_KEY, SWT.SHEET, buttonLabelToId);

                    if (dialog.getReturnCode() == IDialogConstants.NO_ID) {
                        UiHelper.openExternalBrowser(wikiURL);
                    }
                });
            }

            // The version read from the device tree manifest selects which registered SDK location
            // is looked up. The same value is shown in the dialogs and sent to analytics.
            String version = IdeExtensionDescriptor.getDeviceTreeManifestVersion(newProject);

            // Check if our Eclipse external has the ostlVersion coded inside
            final String path = MCUExternalToolsPlugin.getOpenSTLinuxSDKLocation(version);

            MCULoggerPlugin.debugLog("com.st.stm32cube.ide.mpu.linux.ide", MPUIdePlugin.getDefault().isDebugging(), null,
                    String.format("MCUExternalToolsPlugin.getOpenSTLinuxSDKLocation(%s): %s\n", version, path)); //$NON-NLS-1$

            // A non-empty path means an SDK is registered for this version; null or empty leads to
            // the SDK setup branch.
            if (path != null && !path.isEmpty()) {

                // SDK is installed install the plugins .....
                AtomicReference<Boolean> installPluginQuestion = new AtomicReference<>();

                // MessageDialog.open returns the index of the pressed button, so only "Continue"
                // (index 0) gives true. Cancel or closing the dialog gives false.
                Display.getDefault().syncExec(() ->
                        // Show popup
                        installPluginQuestion.set(MessageDialog.open(MessageDialog.QUESTION,
                                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), OSTL_POPUP_TITLE,
                                String.format("OpenSTLinux SDK version '%s' is installed.", version) + "\n"
                                        + "Choose 'Continue' to install sources plugin, or 'Cancel' to exit.",
                                SWT.NONE, new String[]{"Continue", "Cancel"}) == 0));

                // Choosing Continue installs the sources plugin and then stops the wizard by
                // returning false.
                if (installPluginQuestion.get()) {

                    // Get mpuName to install right OpenSTLinux sources
                    String projectPath = newProject.getLocation().toOSString();
                    // For a sub-project with a DeviceTree folder whose folder name contains "CA",
                    // the parent folder is searched for the .ioc file instead. For example, a
                    // project folder ending in Demo_CA7 is searched as Demo_CA7/../.
                    if (newProject.getFolder("DeviceTree").exists() &&
                            newProject.getLocation().lastSegment().contains("CA")) {
                        projectPath += "/../";
                    }
                    String soc = getMpuName(projectPath);
                    // A null name, from a folder with no entries, skips the install without any
                    // message.
                    if (soc != null) {
                        ostlPluginInstall(soc, monitor);
                    }
                    return false;
                } else {
                    // continue project creation
                    IProject rootProject = null;
                    // Analytics are attributed to the root of the project's hierarchical tree when
                    // one is found. Otherwise null is passed as the project.
                    if (newProject != null) {
                        HierarchicalProjectTree projectTree = HierarchicalProjectTreeRecoveryHelper
                                .getProjectTree(newProject.getLocation().toOSString());
                        if (projectTree != null) {
                            rootProject = projectTree.getRootProject();
                        }
                    }
                    MCUAnalytics.registerData(rootProject, "CubeIDE_openSTLinuxAddon_Version", version); //$NON-NLS-1$
                    MCUAnalytics.registerEvent(rootProject, "CubeIDE_projectOstlAddon");
                    // Sends the version data and event registered just above.
                    MCUAnalytics.sendAnalyticsData();
                    // Return true to continue the wizard.
                    return true;
                }

            } else {

                // Same index rule as above: only "SDK Setup" at index 0 gives true.
                AtomicReference<Boolean> setupSDKQuestion = new AtomicReference<>();

                Display.getDefault().syncExec(() ->
                        setupSDKQuestion.set(MessageDialog.open(MessageDialog.QUESTION,
                                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), OSTL_POPUP_TITLE,
                                "You need to setup the OpenSTLinux SDK before installing sources plugin ! \n\n" +
                                        "Choose 'SDK Setup' to point to an existing SDK location, \nthen back to the sources plugin installation menu.",
                                SWT.NONE, new String[]{"SDK Setup", "Cancel"}) == 0));

                // After the preference page closes, the wizard continues even if no SDK path was
                // configured. ostlSDKSetup only reports that case in an error dialog.
                if (setupSDKQuestion.get()) {
                    // Lanch the OpenSTLinuX preference page.
                    ostlSDKSetup(version);
                    // Return true to continue the wizard.
                    return true;
                }
                return false;
            }

        } catch (OperationCanceledException | IllegalArgumentException | InterruptedException | URISyntaxException
                | IOException e) {
            // These checked failures come from the SDK location lookup or the distribution file.
            // They are logged with the project name, and the method falls through to return true.
            MCULoggerPlugin.logException("com.st.stm32cube.ide.mpu.linux.ide", e,
                    "Failed to install needed OpenSTLinux features for project " + newProject.getName()); //$NON-NLS-1$
        } catch (CoreException e) {
            // CoreException is expected from reading the .ioc file in getMpuName, so it is
            // reported to the user as a SoC name problem.
            displayIssue("Unable to get the SoC name !!");
        } catch (Exception e) {
            MCULoggerPlugin.logException("com.st.stm32cube.ide.mpu.linux.ide", e,
                    "Method : install() \nGeneral Exception : \n" + e.getMessage());
        }

        // Reached only after a caught exception, so a failure never blocks project creation.
        return true;
    }

    /**
     * Install the OpenSTLinux plugin, after a successfull SDK setup.
     *
     * @throws ProvisionException
     */
    private static void ostlPluginInstall(String mpuSoc, IProgressMonitor monitor) throws ProvisionException {
        // Holds at most one unit: the highest version that survives the filtering below.
        Set<IInstallableUnit> units = new HashSet<>();
        // These properties form the p2 query: the OpenSTLinux marker, the sources type, and an
        // architecture chosen from the SoC name.
        Properties props = new Properties();
        props.setProperty(OpenSTLinuxContants.P2_PROP_OPENSTLINUX, OpenSTLinuxContants.P2_PROP_OPENSTLINUX_VAL);
        props.setProperty(OpenSTLinuxContants.P2_PROP_OPENSTLINUX_TYPE, OpenSTLinuxContants.P2_PROP_OPENSTLINUX_TYPE_SOURCES_VAL);

        // Filter to install the right OpenSTLinux sources
        if (mpuSoc.toLowerCase().contains(OpenSTLinuxContants.P2_PROP_SOC_MP1)) {
            // The SoC name is compared in lower case against the mp1 and mp2 constants to pick
            // 32-bit or 64-bit sources.
            props.setProperty(OpenSTLinuxContants.P2_PROP_MPU_ARCH, OpenSTLinuxContants.P2_PROP_MPU_ARCH_ARM32);
        } else if (mpuSoc.toLowerCase().contains(OpenSTLinuxContants.P2_PROP_SOC_MP2)) {
            props.setProperty(OpenSTLinuxContants.P2_PROP_MPU_ARCH, OpenSTLinuxContants.P2_PROP_MPU_ARCH_ARM64);
        } else {
            props.setProperty(OpenSTLinuxContants.P2_PROP_MPU_ARCH, null);
        }

        // If a unit matching the properties is already installed, the user is only told so, and
        // nothing is downloaded.
        if (!P2Utils.isIUInstalled(props, monitor)) {
            try {
                // The query can return units for both CPU families. Those whose id names the other
                // family are collected in a separate set and removed afterwards, because removing
                // them while iterating would break the loop.
                Set<IInstallableUnit> sourceUnits = P2Utils.getInstallableUnits(props, monitor);
                // units of the other cpu model, to be removed
                Set<IInstallableUnit> otherCpuModelUnits = new HashSet<>();

                // Filter IUs/packages only for used cpu model (mp1/mp2) in the project
                if (mpuSoc.toLowerCase().contains(OpenSTLinuxContants.P2_PROP_SOC_MP1)) {
                    for (IInstallableUnit unit : sourceUnits) {
                        if (unit.getId().toLowerCase().contains(OpenSTLinuxContants.P2_PROP_SOC_MP2)) {
                            otherCpuModelUnits.add(unit);
                        }
                    }
                    sourceUnits.removeAll(otherCpuModelUnits);
                } else if (mpuSoc.toLowerCase().contains(OpenSTLinuxContants.P2_PROP_SOC_MP2)) {
                    for (IInstallableUnit unit : sourceUnits) {
                        if (unit.getId().toLowerCase().contains(OpenSTLinuxContants.P2_PROP_SOC_MP1)) {
                            otherCpuModelUnits.add(unit);
                        }
                    }
                    sourceUnits.removeAll(otherCpuModelUnits);
                }
                // keep last version
                IInstallableUnit lastSourceOstlVersion = sourceUnits.stream()
                        .sorted(Comparator.comparing(IVersionedId::getVersion).reversed()).findFirst().orElse(null);
                if (lastSourceOstlVersion != null) {
                    units.add(lastSourceOstlVersion);
                }
                // An empty set means no suitable unit was found, which is reported as a download
                // failure.
                if (units.isEmpty()) {
                    displayIssue(DOWNLOAD_OSTL_PLUGIN_FAIL);
                } else {
                    // The returned status is logged as is; the user sees no popup for it.
                    IStatus status = P2Utils.install(units, true, true, monitor);
                    MCULoggerPlugin.log(status);
                }
            } catch (IUsNotFoundException e) {
                displayIssue(DOWNLOAD_OSTL_PLUGIN_FAIL);
            }
        } else {
            // Posted asynchronously, so the caller returns before the user dismisses it.
            displayInformation(OSTL_POPUP_TITLE, "The OpenSTLinux sources plugin is already installed !!");
        }
    }

    /**
     * Use OpenSTLinux preference page to setup the MPU SDK path.
     *
     * @param sdkVersion OpenSTLinux version detected in device tree project manifest
     */
    private static void ostlSDKSetup(String sdkVersion) {
        // The location is checked again first, so the preference page opens only when no SDK is
        // registered for this version.
        String path = null;
        try {
            path = MCUExternalToolsPlugin.getOpenSTLinuxSDKLocation(sdkVersion);
        } catch (OperationCanceledException | IllegalArgumentException | InterruptedException
                | URISyntaxException | IOException e) {
            MCULoggerPlugin.logException("com.st.stm32cube.ide.mpu.linux.ide", e);
        }
        if (path == null || path.isEmpty()) {
            // The preference dialog is restricted to the single OpenSTLinux page. open() blocks
            // until the user closes it, so the lookup that follows sees whatever was saved.
            PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
                PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
                        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                        OpenSTLinuxContants.OPENSTLINUX_PREF_PAGE_ID,
                        new String[]{OpenSTLinuxContants.OPENSTLINUX_PREF_PAGE_ID},
                        null);
                dialog.open();

                try {
                    String newPath = MCUExternalToolsPlugin.getOpenSTLinuxSDKLocation(sdkVersion);
                    // A path that is still null or empty after the page closes is reported in an
                    // error dialog. Nothing else is retried.
                    if (newPath == null || newPath.isEmpty()) {
                        MessageDialog.openError(
                                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Error...",
                                "Failed to configure local OpenSTLinux version " + sdkVersion);
                    }
                } catch (OperationCanceledException | IllegalArgumentException | InterruptedException
                        | URISyntaxException | IOException e1) {
                    // A lookup failure after the dialog is logged only, with the version for
                    // context.
                    MCULoggerPlugin.logException("com.st.stm32cube.ide.mpu.linux.ide", e1,
                            "Failed to find SDK location for version " + sdkVersion); //$NON-NLS-1$
                }
            });
        }
    }

    /**
     * Install OpenSTLinux sources and sdk on update site.
     * Currently unused.
     *
     * @param version
     * @param monitor
     * @throws ProvisionException
     */
    private static void p2Install(String version, IProgressMonitor monitor) throws ProvisionException {
        // First query: SDK units for the given version. The highest version found is added to the
        // install set.
        Properties props = new Properties();
        props.setProperty(OpenSTLinuxContants.P2_PROP_OPENSTLINUX, OpenSTLinuxContants.P2_PROP_OPENSTLINUX_VAL);
        props.setProperty(OpenSTLinuxContants.P2_PROP_OPENSTLINUX_TYPE, OpenSTLinuxContants.P2_PROP_OPENSTLINUX_TYPE_SDK_VAL);
        props.setProperty(OpenSTLinuxContants.P2_PROP_OPENSTLINUX_VERSION, version);
        Set<IInstallableUnit> units = new HashSet<>();

        try {
            // select last SDK version
            Set<IInstallableUnit> sdkUnits = P2Utils.getInstallableUnits(props, monitor);
            IInstallableUnit lastSDKOstlVersion = sdkUnits.stream()
                    .sorted(Comparator.comparing(IVersionedId::getVersion).reversed()).findFirst().orElse(null);
            units.add(lastSDKOstlVersion);
        } catch (ProvisionException | IUsNotFoundException e) {
            MCULoggerPlugin.logException("com.st.stm32cube.ide.mpu.linux.ide", e);
        }

        // The properties are cleared before the sources query, so it no longer carries the SDK
        // type or the OpenSTLinux marker.
        props.clear();
        props.setProperty(OpenSTLinuxContants.P2_PROP_OPENSTLINUX_TYPE, OpenSTLinuxContants.P2_PROP_OPENSTLINUX_TYPE_SOURCES_VAL);
        props.setProperty(OpenSTLinuxContants.P2_PROP_OPENSTLINUX_VERSION, version);

        // The sources unit is added only when it is not already installed. Both units are then
        // installed in one p2 call.
        if (!P2Utils.isIUInstalled(props, monitor)) {
            try {
                Set<IInstallableUnit> sourceUnits = P2Utils.getInstallableUnits(props, monitor);
                // select last OpenSTLinux version
                IInstallableUnit lastSourceOstlVersion = sourceUnits.stream()
                        .sorted(Comparator.comparing(IVersionedId::getVersion).reversed()).findFirst().orElse(null);
                units.add(lastSourceOstlVersion);
            } catch (ProvisionException | IUsNotFoundException e) {
                MCULoggerPlugin.logException("com.st.stm32cube.ide.mpu.linux.ide", e);
            }
        }

        // If both queries failed, the set is empty and the download failure message is shown
        // instead of calling install.
        if (units.isEmpty()) {
            displayIssue(DOWNLOAD_OSTL_PLUGIN_FAIL);
        } else {
            IStatus status = P2Utils.install(units, true, true, monitor);
            MCULoggerPlugin.log(status);
        }
    }

    /**
     * Display connection Issue message
     */
    private static void displayConnectionIssue() {

        // Posted with asyncExec, so callers on any thread return without waiting for the user.
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
            MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), OSTL_POPUP_TITLE,
                    DOWNLOAD_OSTL_PLUGIN_FAIL);
        });

    }

    /**
     * Shows msg in an error dialog under the shared title, posted asynchronously in the same way.
     */
    private static void displayIssue(String msg) {

        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
            MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), OSTL_POPUP_TITLE,
                    msg);
        });
    }

    /**
     * Public helper that shows an information dialog asynchronously on the default display, with
     * the given title and message.
     */
    public static void displayInformation(String title, String msg) {
        Display.getDefault().asyncExec(() -> {
            MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), title,
                    msg);
        });
    }

    /**
     * Returns the MCU name from the first .ioc file found in the project
     * folder, otherwise "mp2" for a CA35 project path or "mp1".
     */
    public static String getMpuName(String projectPath) throws CoreException {
        // The result is decided by the folder entries in listing order. The first entry whose name
        // contains ".ioc" returns that file's MCU name at once. Otherwise every entry just resets
        // soc from the path suffix, so the last assignment wins.
        String soc = null;
        File projectFolder = new File(projectPath);
        File[] files = projectFolder.listFiles();
        for (File file : files) {
            // The test is a substring match, so a name such as "board.ioc.bak" also counts.
            if (file.getName().contains(".ioc")) {
                return MCUEcoSystemIntegrationHelper.getIocGenerator().getMcuName(file);
            } else if (projectPath.endsWith("CA35")) {
                soc = OpenSTLinuxContants.P2_PROP_SOC_MP2;
            } else {
                soc = OpenSTLinuxContants.P2_PROP_SOC_MP1;
            }
        }
        // An empty folder leaves soc null, and install then skips the plugin installation.
        return soc;
    }

}
