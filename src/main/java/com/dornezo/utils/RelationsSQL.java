/*
 * Empty public class in the utils package that declares no members.
 */
package com.dornezo.utils;

public class RelationsSQL {
}
