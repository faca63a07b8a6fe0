/*
 * Empty final class with no members or behavior.
 */
package com.jallalio.unleashed.services;

public final class ServicesPlaceholder {

}
