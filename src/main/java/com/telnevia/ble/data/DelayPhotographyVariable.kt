/*
 * Holder of course and pitch angles, points, remaining times and photo counts, all starting at
 * zero.
 */
package com.telnevia.ble.data

class DelayPhotographyVariable {
    var courseCurrentAngle = 0
    var pitchCurrentAngle = 0
    var coursePhysicsAngle = 0
    var pitchPhysicsAngle = 0
    var courseCurrentPoint = 0
    var pitchCurrentPoint = 0
    var courseRemainTime = 0
    var pitchRemainTime = 0
    var photosTaken = 0
    var photosTotal = 0
}
