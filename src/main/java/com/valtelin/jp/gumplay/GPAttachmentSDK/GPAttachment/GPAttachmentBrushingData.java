/*
 * Holds one snapshot of brushing measurements per axis X, Y and Z: whether each axis is brushing,
 * its integer and float cycle counts, its speed and its speed at the last stroke, and its cycle
 * counts and powers at the low and high levels, plus a few combined, axis-free fields. All fields
 * are public and mutable, so callers read and write them directly. The constructor runs init,
 * which can also be called again to reset a reused instance.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

public class GPAttachmentBrushingData {
    public boolean	isBrushingX;

    public boolean	isBrushingY;
    public float	brushingSpeedYAtLastStroke;
    public float	brushingDistancePer1StrokeY;
    public float	brushingFrameCountPer1StrokeY;
    public boolean	isBrushingZ;
    public int		brushingCycleX;
    public int		brushingCycleY;
    public int		brushingCycleZ;
    public float	brushingCycleFloatX;
    public float	brushingCycleRawFloatX;
    public float	brushingCycleFloatY;
    public float	brushingCycleRawFloatZ;
    public float	brushingCycleFloatZ;
    public float	brushingSpeedX;
    public float	brushingSpeedY;
    public float	brushingSpeedZ;
    public float	brushingSpeedXAtLastStroke;
    public float	brushingSpeedZAtLastStroke;
    public int		brushingCycleXAtLow;
    public int		brushingCycleYAtLow;
    public int		brushingCycleZAtLow;
    public float	brushingCyclePowerXAtLow;
    public float	brushingCyclePowerYAtLow;
    public float	brushingCyclePowerZAtLow;
    public int		brushingCycleXAtHigh;
    public int		brushingCycleYAtHigh;
    public int		brushingCycleZAtHigh;
    public float	brushingCyclePowerXAtHigh;
    public float	brushingCyclePowerYAtHigh;
    public float	brushingCyclePowerZAtHigh;
    public float    brushingSpeed;
    public boolean  isBrushing;
    public int     brushingCycle;
    public float   brushingCycleFloat;
    /**
     * Delegates to init so that a fresh instance and a reset one start from the same values.
     */
    public GPAttachmentBrushingData() {
        this.init();
    }
    /**
     * Sets the flags to false and the per-axis counts, speeds, powers and stroke values to zero.
     * It does not touch brushingCycleRawFloatX, brushingCycleRawFloatZ, brushingSpeed, isBrushing,
     * brushingCycle or brushingCycleFloat, so those keep whatever they held before the call (Java
     * defaults on first construction).
     */
    public void init() {
        this.isBrushingX = false;
        this.isBrushingY = false;
        this.isBrushingZ = false;
        this.brushingCycleX = 0;
        this.brushingCycleY = 0;
        this.brushingCycleZ = 0;
        this.brushingCycleFloatX = 0.0f;
        this.brushingCycleFloatY = 0.0f;
        this.brushingCycleFloatZ = 0.0f;
        this.brushingSpeedX = 0.0f;
        this.brushingSpeedY = 0.0f;
        this.brushingSpeedZ = 0.0f;
        this.brushingCycleXAtLow = 0;
        this.brushingCycleYAtLow = 0;
        this.brushingCycleZAtLow = 0;
        this.brushingCyclePowerXAtLow = 0.0f;
        this.brushingCyclePowerYAtLow = 0.0f;
        this.brushingCyclePowerZAtLow = 0.0f;
        this.brushingCycleXAtHigh = 0;
        this.brushingCycleYAtHigh = 0;
        this.brushingCycleZAtHigh = 0;
        this.brushingCyclePowerXAtHigh = 0.0f;
        this.brushingCyclePowerYAtHigh = 0.0f;
        this.brushingCyclePowerZAtHigh = 0.0f;
        this.brushingSpeedXAtLastStroke = 0.0f;
        this.brushingSpeedYAtLastStroke = 0.0f;
        this.brushingSpeedZAtLastStroke = 0.0f;
        this.brushingDistancePer1StrokeY = 0.0f;
        this.brushingFrameCountPer1StrokeY = 0.0f;
    }
}
