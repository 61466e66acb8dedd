// Stand-in for the snail commons library's IText (not served by any registry).
package com.snail.commons.interfaces;

/** Something shown as a line of text. */
public interface IText {
    String getText();
}
