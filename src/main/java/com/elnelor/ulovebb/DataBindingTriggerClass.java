/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.elnelor.ulovebb;

public class DataBindingTriggerClass {
}
