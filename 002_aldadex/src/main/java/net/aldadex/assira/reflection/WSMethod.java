/*
 * Method model that adds the web-service action, operation and result names.
 */
package net.aldadex.assira.reflection;

public interface WSMethod extends IMethod {
    String action();

    String operation();

    String resultname();
}
