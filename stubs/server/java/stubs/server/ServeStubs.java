/*
 * Starts only the stand-in servers (see StubServers) and keeps them running until stopped (Ctrl-C):
 *   mvn test -Dtest=ServeStubs -Dsurefire.failIfNoSpecifiedTests=false
 * Not one of the suite's tests: surefire's default includes skip this name.
 */
package stubs.server;

import org.junit.Test;

public class ServeStubs {
	@Test
	public void serve() throws Exception {
		StubServers.main(new String[0]);
	}
}
