package net.aldadex.test.mockup.reflection;

import java.util.List;

/**
 * Bean for the reflection tests, with an int property area and a list property list.
 */
public class ForBeanModel {

    /**
     * area has only a getter and list only a setter.
     */
    private int area;
    private List<String> list;

    public int getArea() {
        return area;
    }

    public void setList(List<String> list) {
        this.list = list;
    }
}
