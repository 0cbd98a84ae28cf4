/*
 * Abstract source of a string value, with an index lookup and a size.
 */
package com.talvator.common.components.draw;

public abstract class DataSource {

    public abstract int indexOf(String targetValue);

    public abstract int size();

    public abstract String getValue();

    public abstract void setValue(String value);

}
