package net.aldadex.assira.junit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a tester field that TestContractRunner fills with the value given under name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TestResource {

    /**
     * The key looked up among the runner's params; without a match the field keeps its initial
     * value.
     */
    String name();

}
