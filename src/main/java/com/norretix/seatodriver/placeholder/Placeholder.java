/*
 * A final class with no members and no code.
 */
package com.norretix.seatodriver.placeholder;

public final class Placeholder {
}
