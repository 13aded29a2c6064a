// Stand-in for the host application's annotation org.jkiss.code.NotNull.
package org.jkiss.code;

public @interface NotNull {
}
