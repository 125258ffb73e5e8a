/*
 * Declares an empty type with no fields or methods.
 */
package com.zalvania.businessmanage.Message.Bean;

public class MessageBean {
}
