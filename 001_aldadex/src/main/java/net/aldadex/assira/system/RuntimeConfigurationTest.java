/*
 * Asserts that the FEATURE_CACHE_DAEMON switch is off in the test runtime.
 */
package net.aldadex.assira.system;

import org.junit.Assert;
import org.junit.Test;

public class RuntimeConfigurationTest {

  @Test
  public void run() {
    Assert.assertFalse(RuntimeConfiguration.FEATURE_CACHE_DAEMON());
  }

}
