package com.elnelor.ulovebb.acceleration;

/**
 * Declares no fields, constructors or methods.
 */
public final class AccelerationControlPlane$$ExternalSyntheticBackport0 {}
