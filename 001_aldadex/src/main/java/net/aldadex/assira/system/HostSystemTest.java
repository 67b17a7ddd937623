/*
 * Logs the detected host system and whether Maven and JUnit are detected. It asserts only that
 * HostSystem.current() is not empty.
 */
package net.aldadex.assira.system;

import org.junit.Assert;
import org.junit.Test;

public class HostSystemTest {

  @Test
  public void testHost() {
    System.out.printf("HostSystem = %s%n", HostSystem.current());
    System.out.printf("HostSystem.Maven = %s%n", HostSystem.MAVEN.detected());
    System.out.printf("HostSystem.JUnit = %s%n", HostSystem.JUNIT.detected());

    Assert.assertFalse(HostSystem.current().isEmpty());
  }

}
