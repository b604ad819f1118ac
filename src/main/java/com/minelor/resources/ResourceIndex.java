/*
 * A final class with no members.
 */
package com.minelor.resources;

public final class ResourceIndex
{
}
