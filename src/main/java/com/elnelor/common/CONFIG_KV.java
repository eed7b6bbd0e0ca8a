/*
 * Holder for one configuration entry's section, ident and value.
 */
package com.elnelor.common;

class CONFIG_KV {
    String section;
    String ident;
    String val;
}
