// Stand-in for the host application's annotation org.jkiss.code.Nullable.
package org.jkiss.code;

public @interface Nullable {
}
