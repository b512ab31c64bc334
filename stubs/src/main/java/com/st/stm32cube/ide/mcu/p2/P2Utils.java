// Stand-in for STM32CubeIDE's p2 helper. Its repository is a local p2 content.xml whose path the
// system property com.st.stm32cube.ide.stubs.p2.content gives; "installing" records the units in
// this stand-in's preferences instead of provisioning them.
package com.st.stm32cube.ide.mcu.p2;

import com.st.stm32cube.ide.mcu.externaltools.MCUExternalToolsPlugin;

import java.io.File;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.MetadataFactory;
import org.eclipse.equinox.p2.metadata.MetadataFactory.InstallableUnitDescription;
import org.eclipse.equinox.p2.metadata.Version;
import org.osgi.service.prefs.BackingStoreException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class P2Utils {

	public static final String CONTENT_PROPERTY = "com.st.stm32cube.ide.stubs.p2.content"; //$NON-NLS-1$
	private static final String INSTALLED_KEY = "installedUnits"; //$NON-NLS-1$

	public static boolean isIUInstalled(Properties props, IProgressMonitor monitor) throws ProvisionException {
		Set<String> installed = installed();
		return matching(props).stream().anyMatch(unit -> installed.contains(key(unit)));
	}

	public static Set<IInstallableUnit> getInstallableUnits(Properties props, IProgressMonitor monitor)
			throws ProvisionException, IUsNotFoundException {
		Set<IInstallableUnit> units = matching(props);
		if (units.isEmpty()) {
			throw new IUsNotFoundException("No installable unit has the properties " + props); //$NON-NLS-1$
		}
		return units;
	}

	public static IStatus install(Set<IInstallableUnit> units, boolean restart, boolean background, IProgressMonitor monitor) {
		Set<String> installed = installed();
		units.forEach(unit -> installed.add(key(unit)));
		IEclipsePreferences preferences = preferences();
		preferences.put(INSTALLED_KEY, String.join(",", installed)); //$NON-NLS-1$
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
			return Status.error("Cannot record the installed units", e); //$NON-NLS-1$
		}
		return new Status(IStatus.OK, "com.st.stm32cube.ide.stubs", //$NON-NLS-1$
				"Installed " + units.stream().map(P2Utils::key).collect(Collectors.joining(", "))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static Set<IInstallableUnit> matching(Properties props) throws ProvisionException {
		String content = System.getProperty(CONTENT_PROPERTY);
		Set<IInstallableUnit> units = new HashSet<>();
		if (content == null) {
			return units;
		}
		try {
			NodeList unitElements = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(content))
					.getElementsByTagName("unit"); //$NON-NLS-1$
			for (int i = 0; i < unitElements.getLength(); i++) {
				Element unitElement = (Element) unitElements.item(i);
				InstallableUnitDescription description = new InstallableUnitDescription();
				description.setId(unitElement.getAttribute("id")); //$NON-NLS-1$
				description.setVersion(Version.create(unitElement.getAttribute("version"))); //$NON-NLS-1$
				NodeList properties = unitElement.getElementsByTagName("property"); //$NON-NLS-1$
				for (int j = 0; j < properties.getLength(); j++) {
					Element property = (Element) properties.item(j);
					description.setProperty(property.getAttribute("name"), property.getAttribute("value")); //$NON-NLS-1$ //$NON-NLS-2$
				}
				IInstallableUnit unit = MetadataFactory.createInstallableUnit(description);
				if (props.entrySet().stream().allMatch(entry -> entry.getValue().equals(unit.getProperty((String) entry.getKey())))) {
					units.add(unit);
				}
			}
		} catch (Exception e) {
			throw new ProvisionException(Status.error("Cannot read the p2 repository " + content, e)); //$NON-NLS-1$
		}
		return units;
	}

	private static Set<String> installed() {
		String value = preferences().get(INSTALLED_KEY, ""); //$NON-NLS-1$
		return value.isEmpty() ? new HashSet<>() : new HashSet<>(Set.of(value.split(","))); //$NON-NLS-1$
	}

	private static IEclipsePreferences preferences() {
		return InstanceScope.INSTANCE.getNode(MCUExternalToolsPlugin.PREFERENCES_ID);
	}

	private static String key(IInstallableUnit unit) {
		return unit.getId() + '/' + unit.getVersion();
	}
}
