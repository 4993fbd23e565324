/*
 * Declares an empty billing class with no fields or methods.
 */
package com.mt.starpoll.billing;

public class BillingManager {}
