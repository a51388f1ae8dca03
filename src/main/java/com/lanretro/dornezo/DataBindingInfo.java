/*
 * Declares an empty class with no fields or methods.
 */
package com.lanretro.dornezo;

public class DataBindingInfo {
}
