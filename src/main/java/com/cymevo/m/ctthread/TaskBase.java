package com.cymevo.m.ctthread;

/**
 * A unit of background work for ThreadManager; subclasses put the work in run().
 */
public abstract class TaskBase implements Runnable {
}
