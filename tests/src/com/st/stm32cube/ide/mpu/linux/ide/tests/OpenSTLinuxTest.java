/*
 * Tests drive the plug-in inside a running workbench: the extension descriptor, project promotion,
 * the setup command, the DTS editor and OpenSTLinuxInstaller. Installs run on a pool thread
 * through install(), while the test thread waits for each dialog by title with answer(), presses a
 * button and reads the dialog's labels; a test must answer every dialog before it reads the
 * install's result. The tests share the plug-in preference store, the stubs' preference node (SDK
 * root and recorded installed units), the p2 content system property and the workspace projects,
 * and reset() puts all of these back before each test.
 */
package com.st.stm32cube.ide.mpu.linux.ide.tests;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.st.stm32cube.ide.mcu.externaltools.MCUExternalToolsPlugin;
import com.st.stm32cube.ide.mcu.ide.registry.IIdeExtensionDescriptor;
import com.st.stm32cube.ide.mcu.ide.registry.IIdeExtensionDescriptorProvider;
import com.st.stm32cube.ide.mcu.ide.registry.IdeExtensionRegistry;
import com.st.stm32cube.ide.mcu.p2.P2Utils;
import com.st.stm32cube.ide.mcu.projectnatures.core.MxURichOSCapableProjectNature;
import com.st.stm32cube.ide.mpu.linux.ide.MPUIdePlugin;
import com.st.stm32cube.ide.mpu.linux.ide.OpenSTLinuxContants;
import com.st.stm32cube.ide.mpu.linux.ide.UiMessages;
import com.st.stm32cube.ide.mpu.linux.ide.editor.DTSEditor;
import com.st.stm32cube.ide.mpu.linux.ide.process.OpenSTLinuxInstaller;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the plug-in's jobs in the workbench, answering each dialog by its button as a user would. */
class OpenSTLinuxTest {

	/**
	 * sdk() creates a folder of this name under the SDK root, because MCUExternalToolsPlugin looks
	 * the SDK up as root/version.
	 */
	private static final String VERSION = OpenSTLinuxContants.OPENSTLINUX_DEFAULT_VERSION;
	/**
	 * answer() matches this as a title prefix, and visible() matches it as the exact title.
	 */
	private static final String SETUP = "OpenSTLinux Setup";
	/**
	 * All widget access goes through ui(), which runs it on this display's thread.
	 */
	private final Display display = Display.getDefault();
	private final IPreferenceStore store = MPUIdePlugin.getDefault().getPreferenceStore();

	/**
	 * This folder is new for each test; it serves as the SDK root and holds content.xml and the
	 * folders that getMpuName reads.
	 */
	@TempDir
	Path dir;

	@BeforeEach
	void reset() throws Exception {
		// Only shells that are visible and have a parent are closed, which leaves open any dialogs
		// a previous test did not answer, while the workbench window, which has no parent shell,
		// stays open.
		ui(() -> Arrays.stream(display.getShells()).filter(s -> s.getParent() != null && s.isVisible()).forEach(Shell::close));
		// With "always" stored here and on the next line, the tests answer no distribution or
		// prerequisites dialog; the two tests that need one reset their key to its default.
		store.setValue(OpenSTLinuxContants.OSTL_NOT_UBUNTU_KEY, "always");
		store.setValue(OpenSTLinuxContants.OSTL_PC_PREREQ_KEY, "always");
		// This forgets the SDK root and the installed units, so getOpenSTLinuxSDKLocation gives
		// null and isIUInstalled gives false.
		InstanceScope.INSTANCE.getNode(MCUExternalToolsPlugin.PREFERENCES_ID).clear();
		// Without the property, P2Utils matches no unit.
		System.clearProperty(P2Utils.CONTENT_PROPERTY);
		// Projects are deleted with their content so that the next test can create "mpu" or
		// "board" again; create fails on a project that already exists.
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			project.delete(true, true, null);
		}
	}

	@Test
	void hostFindsTheDescriptorWhoseEditorsAreRegistered() throws Exception {
		IConfigurationElement[] providers = Platform.getExtensionRegistry().getConfigurationElementsFor(IdeExtensionRegistry.EXTENSION_POINT_ID);
		// Exactly one provider must be contributed to the extension point.
		assertEquals(1, providers.length);
		IIdeExtensionDescriptor descriptor = ((IIdeExtensionDescriptorProvider) providers[0].createExecutableExtension("class")).getInstance();
		assertTrue(descriptor.isMpuSupportCapable() && descriptor.isOpenSTLinuxMpuSupportCapable());
		assertFalse(descriptor.getCPerspectiveAssociatedEditors().isEmpty());
		for (String id : descriptor.getCPerspectiveAssociatedEditors()) {
			// The editor id is the failure message, so a failure names the editor that is not
			// registered.
			assertNotNull(PlatformUI.getWorkbench().getEditorRegistry().findEditor(id), id);
		}
	}

	@Test
	void newMpuProjectPromotesOpenSTLinuxUnlessItsSdkIsSetUp() throws Exception {
		// The test waits for the earlyStartup job family, so that the listener
		// IdeExtensionRegistry adds there is in place before the first project arrives.
		Job.getJobManager().join("earlyStartup", null);
		newMpuProject("first");
		// "Yes" on the install question leads to the Setup dialog, which is cancelled on the next
		// line.
		assertTrue(answer(UiMessages.OpenSTLinuxInstall_Dialog_Title, "Yes", null).contains(VERSION));
		answer(SETUP, "Cancel", null);
		newMpuProject("second");
		answer(UiMessages.OpenSTLinuxInstall_Dialog_Title, "No (Possibly Later)", null);
		// After "No (Possibly Later)", each promotion job must finish without leaving a Setup
		// dialog open.
		for (Job job : promotions()) {
			job.join();
		}
		assertFalse(visible(SETUP));
		sdk();
		newMpuProject("third");
		// The count is taken as soon as the workspace operation returns; with an SDK under
		// root/VERSION, no promotion job may exist by then.
		assertEquals(0, promotions().length);
	}

	@Test
	void setupCommandRunsTheInstallerOnTheSelectedProject() throws Exception {
		// The nature is added after the project is created, so no promotion starts; the command
		// alone must find the project through the Project Explorer selection.
		IProject project = project("mpu", true);
		ui(() -> {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			((ISetSelectionTarget) window.getActivePage().showView(IPageLayout.ID_PROJECT_EXPLORER)).selectReveal(new StructuredSelection(project));
			window.getService(IHandlerService.class).executeCommand("com.st.stm32cube.ide.mpu.linux.ide.commands.setupOpenSTLinux", null);
		});
		assertTrue(answer(SETUP, "Cancel", null).contains("You need to setup the OpenSTLinux SDK"));
	}

	@Test
	void deviceTreeFilesOpenInTheDtsEditorWithItsIcon() throws Exception {
		// The file arguments come in name/content pairs; the project has no MPU nature.
		IProject project = project("board", false, "board.dts", "/dts-v1/;\n", "board.dtsi", "/ { };\n");
		ui(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			for (String name : List.of("board.dts", "board.dtsi")) {
				// openEditor chooses the editor by file name, and both .dts and .dtsi must map to
				// DTSEditor with a title icon.
				IEditorPart editor = IDE.openEditor(page, project.getFile(name));
				assertInstanceOf(DTSEditor.class, editor);
				assertNotNull(editor.getTitleImage());
			}
			// Editors are closed without saving, so no editor stays open for later tests.
			page.closeAllEditors(false);
		});
	}

	@Test
	void installerLeavesAProjectWithoutTheNatureAlone() throws Exception {
		// For a project without the nature, install returns true within 10 s and shows no dialog.
		assertTrue(install(project("plain", false)).get(10, SECONDS));
	}

	@Test
	void noAtTheUbuntuCheckStopsTheInstaller() throws Exception {
		Path lsbRelease = Path.of("/etc/lsb-release");
		// The test is skipped when /etc/lsb-release names Ubuntu, because the test needs the
		// distribution check's dialog to appear.
		assumeFalse(Files.exists(lsbRelease) && Files.readAllLines(lsbRelease).contains("DISTRIB_ID=Ubuntu"));
		store.setToDefault(OpenSTLinuxContants.OSTL_NOT_UBUNTU_KEY);
		CompletableFuture<Boolean> run = install(project("mpu", true));
		answer("Linux distribution check..", "No", null);
		// Answering "No" to the check makes install return false.
		assertFalse(run.get(30, SECONDS));
	}

	@Test
	void onlyContinueInstallsTheNewestSourcesOfTheProjectSocOnce() throws Exception {
		sdk();
		Path content = dir.resolve("content.xml");
		// The repository has two mp1 units (1.0.0 and 2.0.0) and one mp2 unit, so the install must
		// choose both the SoC and the newest version.
		Files.writeString(content, "<repository><units>" + unit("mp1", "1.0.0", "arm") + unit("mp1", "2.0.0", "arm")
				+ unit("mp2", "3.0.0", "arm64") + "</units></repository>");
		System.setProperty(P2Utils.CONTENT_PROPERTY, content.toString());
		IProject project = project("mpu", true, "board.ioc", "Mcu.Name=STM32MP157CAAx\n");
		CompletableFuture<Boolean> run = install(project);
		answer(SETUP, "Cancel", null);
		// Cancel ends the run with true and records nothing.
		assertTrue(run.get(30, SECONDS));
		run = install(project);
		answer(SETUP, "Continue", null);
		assertFalse(run.get(30, SECONDS));
		// P2Utils.install records id/version keys under "installedUnits", so this single entry
		// proves that only mp1 2.0.0 was installed, and neither 1.0.0 nor mp2.
		assertEquals("com.st.openstlinux.sources.mp1/2.0.0",
				InstanceScope.INSTANCE.getNode(MCUExternalToolsPlugin.PREFERENCES_ID).get("installedUnits", ""));
		run = install(project);
		answer(SETUP, "Continue", null);
		assertFalse(run.get(30, SECONDS));
		// On the third run, the unit is already recorded, so isIUInstalled is true and the dialog
		// reports it.
		assertTrue(answer(SETUP, "OK", null).contains("already installed"));
	}

	@Test
	void noSourcesUnitShowsTheDownloadError() throws Exception {
		sdk();
		store.setToDefault(OpenSTLinuxContants.OSTL_PC_PREREQ_KEY);
		// No content property is set after reset, so no sources unit matches and
		// getInstallableUnits throws IUsNotFoundException.
		CompletableFuture<Boolean> run = install(project("mpu", true, "board.ioc", "Mcu.Name=STM32MP257FAKx\n"));
		// The prerequisites key is back at its default, so this dialog appears first.
		answer("PC Prerequisites...", "Yes", null);
		answer(SETUP, "Continue", null);
		assertFalse(run.get(30, SECONDS));
		assertTrue(answer(SETUP, "OK", null).contains("Unable to download OpenSTLinux plugins"));
	}

	@Test
	void sdkSetupOpensThePreferencePageAndReportsAnSdkStillMissing() throws Exception {
		IProject project = project("mpu", true);
		Files.createDirectories(dir.resolve(VERSION));
		CompletableFuture<Boolean> run = install(project);
		answer(SETUP, "SDK Setup", null);
		// The reduce keeps the last Text control in depth-first order, which must be the page's
		// SDK root field; dir already holds a VERSION folder, so the SDK is found.
		String page = answer("Preferences", "Apply and Close", controls -> ((Text) controls.stream()
				.filter(Text.class::isInstance).reduce((first, last) -> last).get()).setText(dir.toString()));
		assertTrue(page.contains("OpenSTLinux SDK root:"));
		assertTrue(run.get(30, SECONDS));
		// With the SDK found, no error dialog may remain.
		assertFalse(visible("Error..."));
		InstanceScope.INSTANCE.getNode(MCUExternalToolsPlugin.PREFERENCES_ID).clear();
		run = install(project);
		answer(SETUP, "SDK Setup", null);
		answer("Preferences", "Cancel", null);
		// With the node cleared and the page cancelled, no root is stored, so the lookup gives
		// null and the install reports the failure.
		assertTrue(answer("Error...", "OK", null).contains("Failed to configure local OpenSTLinux version " + VERSION));
		assertTrue(run.get(30, SECONDS));
	}

	@Test
	void mpuNameComesFromTheIocFileElseFromTheFolderName() throws Exception {
		// The .ioc value Mcu.Name wins; without an .ioc file the folder suffix decides, so _CA35
		// gives mp2 and _CA7 gives mp1.
		assertEquals("STM32MP135FAFx", OpenSTLinuxInstaller.getMpuName(folder("board", "board.ioc", "Mcu.Name=STM32MP135FAFx\n")));
		assertEquals("mp2", OpenSTLinuxInstaller.getMpuName(folder("board_CA35", "Makefile", "")));
		assertEquals("mp1", OpenSTLinuxInstaller.getMpuName(folder("board_CA7", "Makefile", "")));
	}

	/**
	 * This interface lets the lambdas passed to ui() throw checked exceptions, which Runnable does
	 * not allow.
	 */
	private interface UiWork {
		void run() throws Exception;
	}

	private void ui(UiWork work) {
		display.syncExec(() -> {
			try {
				work.run();
			} catch (Exception e) {
				// A checked exception is wrapped so that it can leave the Runnable.
				throw new IllegalStateException(e);
			}
		});
	}

	/** Waits for the visible dialog whose title starts with title, presses its button and returns its labels. */
	private String answer(String title, String button, Consumer<List<Control>> before) throws InterruptedException {
		AtomicReference<String> labels = new AtomicReference<>();
		// The loop polls at most 300 times every 100 ms, so it waits up to about 30 s, and stops
		// at the first poll that finds the dialog.
		for (int i = 0; i < 300 && labels.get() == null; i++) {
			Thread.sleep(100);
			ui(() -> {
				for (Shell shell : display.getShells()) {
					// Only the first visible shell whose title starts with the given title is used
					// on each poll.
					if (shell.isVisible() && shell.getText().startsWith(title)) {
						List<Control> controls = new ArrayList<>();
						collect(shell, controls);
						if (before != null) {
							// The callback runs before the labels are read and before the button
							// is pressed, so it can fill fields that the button then applies.
							before.accept(controls);
						}
						labels.set(controls.stream().filter(Label.class::isInstance).map(c -> ((Label) c).getText()).collect(Collectors.joining("\n")));
						// The button's text is compared without its & mnemonic markers; the
						// Selection event goes straight to the listeners, and a missing button
						// fails inside ui() as an IllegalStateException.
						controls.stream().filter(c -> c instanceof Button b && b.getText().replace("&", "").equals(button))
								.findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
			});
		}
		// If no dialog appeared within the polls, the test fails with the title it waited for.
		assertNotNull(labels.get(), "no dialog " + title);
		return labels.get();
	}

	/**
	 * Controls are collected depth-first, with each parent before its children.
	 */
	private static void collect(Control control, List<Control> controls) {
		controls.add(control);
		if (control instanceof Composite composite) {
			Arrays.stream(composite.getChildren()).forEach(child -> collect(child, controls));
		}
	}

	private boolean visible(String title) {
		AtomicReference<Boolean> found = new AtomicReference<>();
		// An AtomicReference carries the result out of syncExec; unlike answer(), the title must
		// match exactly.
		ui(() -> found.set(Arrays.stream(display.getShells()).anyMatch(s -> s.isVisible() && s.getText().equals(title))));
		return found.get();
	}

	private static CompletableFuture<Boolean> install(IProject project) {
		// supplyAsync runs the install on the common pool, off the UI thread, so the test thread
		// can answer the install's dialogs meanwhile.
		return CompletableFuture.supplyAsync(() -> OpenSTLinuxInstaller.install(project, new NullProgressMonitor()));
	}

	private static Job[] promotions() {
		// A null family finds every job; the jobs are then filtered by name.
		return Arrays.stream(Job.getJobManager().find(null)).filter(job -> job.getName().equals("OpenSTLinux Setup Job")).toArray(Job[]::new);
	}

	/** A project with the files (name, content, ...); its nature comes after its creation, so nothing promotes. */
	private static IProject project(String name, boolean mpu, String... files) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		// Files are read in (name, content) pairs, so an odd count fails on files[i + 1].
		for (int i = 0; i < files.length; i += 2) {
			project.getFile(files[i]).create(new ByteArrayInputStream(files[i + 1].getBytes()), true, null);
		}
		if (mpu) {
			addNature(project);
		}
		return project;
	}

	/** An MPU project that arrives in the workspace with its nature, as an import brings it. */
	private static void newMpuProject(String name) throws CoreException {
		// Creating, opening and adding the nature in one workspace run gives a single change, in
		// which the project is ADDED, open and already has the nature, as resourceChanged
		// requires.
		ResourcesPlugin.getWorkspace().run(monitor -> {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
			project.create(null);
			project.open(null);
			addNature(project);
		}, null);
	}

	private static void addNature(IProject project) throws CoreException {
		IProjectDescription description = project.getDescription();
		// This replaces all nature ids with this single one.
		description.setNatureIds(new String[] { MxURichOSCapableProjectNature.NATURE_ID });
		project.setDescription(description, null);
	}

	private void sdk() throws Exception {
		Files.createDirectories(dir.resolve(VERSION));
		// With the root stored and dir/VERSION present, getOpenSTLinuxSDKLocation(VERSION) returns
		// that folder.
		InstanceScope.INSTANCE.getNode(MCUExternalToolsPlugin.PREFERENCES_ID).put(MCUExternalToolsPlugin.SDK_ROOT_KEY, dir.toString());
	}

	private String folder(String name, String file, String content) throws Exception {
		// Returns the folder's path for getMpuName, with the one file written into it.
		Path folder = Files.createDirectories(dir.resolve(name));
		Files.writeString(folder.resolve(file), content);
		return folder.toString();
	}

	private static String unit(String soc, String version, String arch) {
		// P2Utils reads each unit's id, version and property name/value pairs. For example,
		// unit("mp1", "2.0.0", "arm") has the id com.st.openstlinux.sources.mp1 and the key
		// com.st.openstlinux.sources.mp1/2.0.0, and it matches any request whose values are
		// openstlinux=true, openstlinux_type=sources and arch=arm, or any subset of these.
		return "<unit id='com.st.openstlinux.sources." + soc + "' version='" + version + "'><properties>"
				+ "<property name='openstlinux' value='true'/><property name='openstlinux_type' value='sources'/>"
				+ "<property name='arch' value='" + arch + "'/></properties></unit>";
	}
}
