package com.norrerel.jamaica.car.system;

/**
 * The type of the results that asynchronous calls of the CAR system pass to
 * {@link ResultListener#done(CARResult)}.
 */
public interface CARResult {
}
