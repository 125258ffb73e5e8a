/*
 * Empty class; it declares no fields or methods.
 */
package com.zalvania.businessmanage.Mine.Bean;

public class MallBean {
}
