/*
 * Declares an empty class with no fields or methods.
 */
package com.core.tag.pagedb;

public class BaseSessionFactory {
}
