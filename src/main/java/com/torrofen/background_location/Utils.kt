/*
 * Declares an empty singleton object with no members.
 */
package com.torrofen.background_location

object Utils
