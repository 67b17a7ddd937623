/*
 * Checks that RuntimeUtils.expand replaces a ${NAME} reference with that environment variable's
 * value, and that it throws ResolveException when the name does not resolve.
 */
package net.aldadex.assira.system;

import net.aldadex.assira.junit.NewAssert;
import net.aldadex.assira.reflection.ResolveException;

import org.junit.Assert;
import org.junit.Assume;
import org.junit.Test;

public class RuntimeUtilsTest {

  @Test
  public void expand() {
    // The test is skipped, not failed, where USERPROFILE is unset, because the expected path is
    // built from it.
    Assume.assumeNotNull(System.getenv("USERPROFILE"));

    String expected = System.getenv("USERPROFILE") + "/dir/file.txt";
    Assert.assertEquals(
      expected,
      RuntimeUtils.expand("${USERPROFILE}/dir/file.txt")
    );

    // println runs only if expand returns. The test relies on USERPRO2FILE not being set.
    NewAssert.assertThrows(ResolveException.class,
      () -> System.out.println(RuntimeUtils.expand("${USERPRO2FILE}/ssh/id_rsa")));

  }

}
