/*
 * Declares a class with no fields, constructors or methods.
 */
package com.example.utils;

public class GetAddress {

}
