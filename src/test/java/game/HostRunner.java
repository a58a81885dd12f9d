package game;

import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.microedition.midlet.MIDlet;

import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Runs a test class inside MicroEmulator, the game's host: the MIDlet game.CMIDlet is started
 * headless (record stores in memory), and the test class is loaded again through the emulator's
 * MIDlet class loader, so that it sees the same statics as the game and the game finds its
 * resources. Each test class gets a fresh start of the MIDlet. Host.freeze() then holds the
 * game thread, so that the test steps the frames.
 */
public class HostRunner extends Runner {

	private final Class<?> testClass;

	public HostRunner(Class<?> testClass) {
		this.testClass = testClass;
	}

	public Description getDescription() {
		return Description.createSuiteDescription(testClass);
	}

	public void run(RunNotifier notifier) {
		try {
			Headless.main(new String[] { "game.CMIDlet" });
			MIDlet midlet = MIDletBridge.getCurrentMIDlet();
			MIDletClassLoader loader = (MIDletClassLoader) midlet.getClass().getClassLoader();
			// JUnit stays with the runner's loader, so the test's annotations are the ones it reads.
			shareJar(loader, org.junit.Test.class);
			shareJar(loader, org.hamcrest.Matcher.class);
			Class<?> host = loader.loadClass("game.Host");
			host.getMethod("freeze").invoke(null);
			new BlockJUnit4ClassRunner(loader.loadClass(testClass.getName())).run(notifier);
			host.getMethod("end").invoke(null);
		} catch (Throwable e) {
			notifier.fireTestFailure(new org.junit.runner.notification.Failure(getDescription(), e));
		}
	}

	private static void shareJar(MIDletClassLoader loader, Class<?> member) throws Exception {
		URL url = member.getProtectionDomain().getCodeSource().getLocation();
		ZipFile jar = new ZipFile(new File(url.toURI()));
		for (Enumeration<? extends ZipEntry> e = jar.entries(); e.hasMoreElements();) {
			String name = e.nextElement().getName();
			if (name.endsWith(".class"))
				loader.disableClassPreporcessing(name.substring(0, name.length() - 6).replace('/', '.'));
		}
		jar.close();
	}
}
