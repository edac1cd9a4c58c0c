package unnamed;

import java.lang.reflect.InvocationTargetException;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts app.MainMidlet on MicroEmulator's headless device, then runs each test method on the copy
 * of its class that the MIDlet's own class loader holds, so that the test sees the running game.
 */
public class OnEmulator extends BlockJUnit4ClassRunner {
	private static ClassLoader midletLoader;

	public OnEmulator(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	protected Statement methodInvoker(final FrameworkMethod method, Object test) {
		return new Statement() {
			public void evaluate() throws Throwable {
				// The emulator starts once per JVM, on the first test method, and later methods
				// reuse it.
				if (midletLoader == null) {
					Headless.main(new String[] {"app.MainMidlet"});
					midletLoader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
				}
				// The MIDlet loader's copy of the test class shares statics with the running game.
				// The instance JUnit made is not used.
				Class<?> copy = midletLoader.loadClass(method.getDeclaringClass().getName());
				try {
					copy.getMethod(method.getName()).invoke(copy.newInstance());
				} catch (InvocationTargetException e) {
					// Unwrapped so JUnit reports the test's own failure.
					throw e.getCause();
				}
			}
		};
	}
}
