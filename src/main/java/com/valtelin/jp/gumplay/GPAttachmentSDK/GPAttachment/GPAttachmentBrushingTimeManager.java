/*
 * Holds a table of 84 brushing targets, each a map tied to a tooth number from 1 to 32, and turns
 * per-tooth plaque levels plus a pool of base seconds into a brushing time for each target. Each
 * setter stores its input and then runs calc. calc first marks each target as existing or not and
 * sets its plaque-based extra seconds from plaqueLevelArray, then hands out baseBrushingTimeSec
 * one second at a time to existing targets in ascending priority order. The getters only read the
 * table: one sums the seconds of existing targets, the other returns them in ascending route order
 * as GPAttachmentBrushTargetInfo objects. The constructor does not run calc, so until a setter is
 * called the table keeps the exist flags written in init and zero extra seconds.
 */
package com.valtelin.jp.gumplay.GPAttachmentSDK.GPAttachment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each public setter changes one input and then reruns calc, so the getters see a table computed
 * from all current inputs; assigning the public fields directly does not rerun it.
 */
public class GPAttachmentBrushingTimeManager{

    /**
     * Index i holds the level of tooth number i + 1, since calc reads it at no - 1, so the list
     * needs at least 32 entries. calc treats 0 as no extra time, treats 1 to 3 as 2, 4 or 6 extra
     * seconds per target, and handles any other value the same as -1.
     */
    public ArrayList<Integer> plaqueLevelArray; // -1 = 歯が存在しない
    /**
     * Seconds that calc spreads over existing targets in ascending priority order; because the
     * field is public, assigning it directly skips calc, unlike setBaseBrushingTime.
     */
    public int baseBrushingTimeSec;
    /**
     * Set to 180 in init, which equals the sum of timesec over the targets that init marks as
     * existing; getTotalBrushingTimeSec computes its result from the table rather than from this
     * field.
     */
    private int totalBrushingTimeSec;
    /**
     * calc counts this whether or not usePraqueLevel is set, so it reports the plaque extra even
     * while every per-target addtimesec stays at 0.
     */
    private int praqueLevelBrushingTimesec;
    /**
     * When false, calc still sets exist from the plaque levels but gives no plaque-based
     * addtimesec; a direct assignment has no effect until the next calc.
     */
    public boolean usePraqueLevel;

    /**
     * One map per target with the integer keys uuid, route, addtimesec, exist, no, area, timesec
     * and priority. calc rewrites exist and addtimesec in place, while the other keys stay as init
     * sets them.
     */
    private ArrayList<HashMap<String, Integer>> brushingTargetInfoArray;

    /**
     * Calls init only and does not run calc, so addtimesec and praqueLevelBrushingTimesec stay 0
     * until a setter is called.
     */
    public GPAttachmentBrushingTimeManager(){
        init();
    }

    /**
     * Rebuilds every field from scratch, dropping any plaque list passed in earlier, the base
     * seconds, the plaque flag and all per-target changes made by calc. It does not call calc
     * itself, so a setter must run afterwards before the table reflects any input again.
     */
    public void init()
    {
        // Default levels mark teeth 1, 16, 17 and 32 as absent and give every other tooth level 0,
        // which matches the exist flags init writes for the targets of those four teeth.
        this.plaqueLevelArray = new ArrayList<Integer>();
        this.plaqueLevelArray.add(-1); //1
        this.plaqueLevelArray.add(0); //2
        this.plaqueLevelArray.add(0); //3
        this.plaqueLevelArray.add(0); //4
        this.plaqueLevelArray.add(0); //5
        this.plaqueLevelArray.add(0); //6
        this.plaqueLevelArray.add(0); //7
        this.plaqueLevelArray.add(0); //8
        this.plaqueLevelArray.add(0); //9
        this.plaqueLevelArray.add(0); //10
        this.plaqueLevelArray.add(0); //11
        this.plaqueLevelArray.add(0); //12
        this.plaqueLevelArray.add(0); //13
        this.plaqueLevelArray.add(0); //14
        this.plaqueLevelArray.add(0); //15
        this.plaqueLevelArray.add(-1); //16

        // The second half covers teeth 17 to 32, again with the first and last absent.
        this.plaqueLevelArray.add(-1); //17
        this.plaqueLevelArray.add(0); //18
        this.plaqueLevelArray.add(0); //19
        this.plaqueLevelArray.add(0); //20
        this.plaqueLevelArray.add(0); //21
        this.plaqueLevelArray.add(0); //22
        this.plaqueLevelArray.add(0); //23
        this.plaqueLevelArray.add(0); //24
        this.plaqueLevelArray.add(0); //25
        this.plaqueLevelArray.add(0); //26
        this.plaqueLevelArray.add(0); //27
        this.plaqueLevelArray.add(0); //28
        this.plaqueLevelArray.add(0); //29
        this.plaqueLevelArray.add(0); //30
        this.plaqueLevelArray.add(0); //31
        this.plaqueLevelArray.add(-1); //32

        // Starts with no base seconds, so calc adds only plaque time until setBaseBrushingTime
        // gives a positive value.
        this.baseBrushingTimeSec = 0;
        this.totalBrushingTimeSec = 180;
        this.praqueLevelBrushingTimesec = 0;
        // Plaque-based seconds start switched off; setUsingPraqueLevel turns them on and reruns
        // calc.
        this.usePraqueLevel = false;

        // The 84 targets come in six blocks. For teeth 1 to 16 there is an area 0 block running 1
        // to 16, an area 2 block running 16 back to 1, and an area 1 block for teeth 1 to 5 and 12
        // to 16 only. Teeth 17 to 32 repeat the same three patterns. As a result, teeth 1 to 5, 12
        // to 21 and 28 to 32 have three targets each, and teeth 6 to 11 and 22 to 27 have two.
        this.brushingTargetInfoArray = new ArrayList<HashMap<String, Integer>>();

        // Each entry is an anonymous HashMap subclass filled by an instance initializer. Equality
        // and hashing still come from the map contents, which sortArray depends on; uuid differs
        // in every entry, so no two maps are equal.
        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 1);
            // route values run from 1 to 84 with no repeats across the table and set the output
            // order of getAllTeethBrushingTimeSec; route 1 belongs to uuid 74 and route 84 to uuid
            // 42.
            put("route", 48);
            // Starts at 0 in every entry; calc rewrites it from the plaque level and then adds
            // base seconds to it.
            put("addtimesec", 0);
            // Starting exist flag, read by the getters until calc overwrites it from
            // plaqueLevelArray.
            put("exist", 0);
            // Tooth number from 1 to 32; calc looks up plaqueLevelArray at no - 1, so every target
            // with the same no shares one level.
            put("no", 1);
            put("area", 0);
            // Fixed base seconds of this target before any extra time; with the initial flags, the
            // timesec values of the 72 existing targets add up to 180.
            put("timesec", 3);
            // Lower values receive base seconds first in calc; the lowest, priority 1, is uuid 67,
            // which is tooth 24 in area 2.
            put("priority", 50);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 2);
            put("route", 47);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 2);
            put("area", 0);
            put("timesec", 3);
            put("priority", 49);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 3);
            put("route", 46);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 3);
            put("area", 0);
            put("timesec", 3);
            put("priority", 48);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 4);
            put("route", 45);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 4);
            put("area", 0);
            put("timesec", 3);
            put("priority", 47);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 5);
            put("route", 44);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 5);
            put("area", 0);
            put("timesec", 3);
            put("priority", 46);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 6);
            put("route", 43);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 6);
            put("area", 0);
            put("timesec", 2);
            put("priority", 22);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 7);
            put("route", 42);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 7);
            put("area", 0);
            put("timesec", 1);
            put("priority", 8);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 8);
            put("route", 41);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 8);
            put("area", 0);
            put("timesec", 1);
            put("priority", 7);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 9);
            put("route", 40);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 9);
            put("area", 0);
            put("timesec", 1);
            put("priority", 6);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 10);
            put("route", 39);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 10);
            put("area", 0);
            put("timesec", 1);
            put("priority", 5);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 11);
            put("route", 38);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 11);
            put("area", 0);
            put("timesec", 2);
            put("priority", 21);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 12);
            put("route", 37);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 12);
            put("area", 0);
            put("timesec", 3);
            put("priority", 45);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 13);
            put("route", 36);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 13);
            put("area", 0);
            put("timesec", 3);
            put("priority", 44);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 14);
            put("route", 35);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 14);
            put("area", 0);
            put("timesec", 3);
            put("priority", 43);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 15);
            put("route", 34);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 15);
            put("area", 0);
            put("timesec", 3);
            put("priority", 42);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 16);
            put("route", 33);
            put("addtimesec", 0);
            put("exist", 0);
            put("no", 16);
            put("area", 0);
            put("timesec", 3);
            put("priority", 41);
        }});

        // The area 2 block walks the upper teeth back from 16 to 1, so each of these teeth gets a
        // second target with its own uuid, route and priority.
        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 17);
            put("route", 32);
            put("addtimesec", 0);
            put("exist", 0);
            put("no", 16);
            put("area", 2);
            put("timesec", 4);
            put("priority", 84);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 18);
            put("route", 31);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 15);
            put("area", 2);
            put("timesec", 4);
            put("priority", 83);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 19);
            put("route", 30);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 14);
            put("area", 2);
            put("timesec", 4);
            put("priority", 82);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 20);
            put("route", 29);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 13);
            put("area", 2);
            put("timesec", 3);
            put("priority", 40);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 21);
            put("route", 28);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 12);
            put("area", 2);
            put("timesec", 3);
            put("priority", 39);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 22);
            put("route", 27);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 11);
            put("area", 2);
            put("timesec", 2);
            put("priority", 20);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 23);
            put("route", 26);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 10);
            put("area", 2);
            put("timesec", 2);
            put("priority", 19);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 24);
            put("route", 25);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 9);
            put("area", 2);
            put("timesec", 1);
            put("priority", 4);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 25);
            put("route", 24);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 8);
            put("area", 2);
            put("timesec", 1);
            put("priority", 3);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 26);
            put("route", 23);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 7);
            put("area", 2);
            put("timesec", 2);
            put("priority", 18);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 27);
            put("route", 22);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 6);
            put("area", 2);
            put("timesec", 2);
            put("priority", 17);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 28);
            put("route", 21);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 5);
            put("area", 2);
            put("timesec", 3);
            put("priority", 38);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 29);
            put("route", 20);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 4);
            put("area", 2);
            put("timesec", 3);
            put("priority", 37);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 30);
            put("route", 19);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 3);
            put("area", 2);
            put("timesec", 4);
            put("priority", 81);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 31);
            put("route", 18);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 2);
            put("area", 2);
            put("timesec", 4);
            put("priority", 80);
        }});
        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 32);
            put("route", 17);
            put("addtimesec", 0);
            put("exist", 0);
            put("no", 1);
            put("area", 2);
            put("timesec", 4);
            put("priority", 79);
        }});

        // Upper area 1 entries cover only teeth 1 to 5 and 12 to 16, and their routes climb from
        // 75 to 84.
        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 33);
            put("route", 75);
            put("addtimesec", 0);
            put("exist", 0);
            put("no", 1);
            put("area", 1);
            put("timesec", 3);
            put("priority", 67);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 34);
            put("route", 76);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 2);
            put("area", 1);
            put("timesec", 3);
            put("priority", 68);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 35);
            put("route", 77);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 3);
            put("area", 1);
            put("timesec", 3);
            put("priority", 69);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 36);
            put("route", 78);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 4);
            put("area", 1);
            put("timesec", 2);
            put("priority", 29);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 37);
            put("route", 79);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 5);
            put("area", 1);
            put("timesec", 2);
            put("priority", 30);
        }});

        // The tooth number jumps from 5 to 12 here, so teeth 6 to 11 have no area 1 target and
        // only two targets in all.
        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 38);
            put("route", 80);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 12);
            put("area", 1);
            put("timesec", 2);
            put("priority", 31);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 39);
            put("route", 81);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 13);
            put("area", 1);
            put("timesec", 2);
            put("priority", 32);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 40);
            put("route", 82);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 14);
            put("area", 1);
            put("timesec", 3);
            put("priority", 70);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 41);
            put("route", 83);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 15);
            put("area", 1);
            put("timesec", 3);
            put("priority", 71);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 42);
            put("route", 84);
            put("addtimesec", 0);
            put("exist", 0);
            put("no", 16);
            put("area", 1);
            put("timesec", 3);
            put("priority", 72);
        }});

        // The lower teeth 17 to 32 start here and repeat the three-block layout with their own
        // routes and priorities.
        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 43);
            put("route", 64);
            put("addtimesec", 0);
            put("exist", 0);
            put("no", 17);
            put("area", 0);
            put("timesec", 3);
            put("priority", 60);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 44);
            put("route", 63);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 18);
            put("area", 0);
            put("timesec", 3);
            put("priority", 59);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 45);
            put("route", 62);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 19);
            put("area", 0);
            put("timesec", 3);
            put("priority", 58);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 46);
            put("route", 61);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 20);
            put("area", 0);
            put("timesec", 3);
            put("priority", 57);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 47);
            put("route", 60);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 21);
            put("area", 0);
            put("timesec", 3);
            put("priority", 56);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 48);
            put("route", 59);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 22);
            put("area", 0);
            put("timesec", 2);
            put("priority", 24);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 49);
            put("route", 58);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 23);
            put("area", 0);
            put("timesec", 1);
            put("priority", 12);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 50);
            put("route", 57);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 24);
            put("area", 0);
            put("timesec", 1);
            put("priority", 11);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 51);
            put("route", 56);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 25);
            put("area", 0);
            put("timesec", 1);
            put("priority", 10);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 52);
            put("route", 55);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 26);
            put("area", 0);
            put("timesec", 1);
            put("priority", 9);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 53);
            put("route", 54);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 27);
            put("area", 0);
            put("timesec", 2);
            put("priority", 23);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 54);
            put("route", 53);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 28);
            put("area", 0);
            put("timesec", 3);
            put("priority", 55);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 55);
            put("route", 52);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 29);
            put("area", 0);
            put("timesec", 3);
            put("priority", 54);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 56);
            put("route", 51);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 30);
            put("area", 0);
            put("timesec", 3);
            put("priority", 53);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 57);
            put("route", 50);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 31);
            put("area", 0);
            put("timesec", 3);
            put("priority", 52);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 58);
            put("route", 49);
            put("addtimesec", 0);
            put("exist", 0);
            put("no", 32);
            put("area", 0);
            put("timesec", 3);
            put("priority", 51);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 59);
            put("route", 16);
            put("addtimesec", 0);
            put("exist", 0);
            put("no", 32);
            put("area", 2);
            put("timesec", 4);
            put("priority", 78);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 60);
            put("route", 15);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 31);
            put("area", 2);
            put("timesec", 4);
            put("priority", 77);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 61);
            put("route", 14);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 30);
            put("area", 2);
            put("timesec", 4);
            put("priority", 76);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 62);
            put("route", 13);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 29);
            put("area", 2);
            put("timesec", 3);
            put("priority", 36);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 63);
            put("route", 12);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 28);
            put("area", 2);
            put("timesec", 3);
            put("priority", 35);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 64);
            put("route", 11);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 27);
            put("area", 2);
            put("timesec", 2);
            put("priority", 16);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 65);
            put("route", 10);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 26);
            put("area", 2);
            put("timesec", 2);
            put("priority", 15);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 66);
            put("route", 9);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 25);
            put("area", 2);
            put("timesec", 1);
            put("priority", 2);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 67);
            put("route", 8);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 24);
            put("area", 2);
            put("timesec", 1);
            put("priority", 1);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 68);
            put("route", 7);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 23);
            put("area", 2);
            put("timesec", 2);
            put("priority", 14);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 69);
            put("route", 6);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 22);
            put("area", 2);
            put("timesec", 2);
            put("priority", 13);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 70);
            put("route", 5);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 21);
            put("area", 2);
            put("timesec", 3);
            put("priority", 34);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 71);
            put("route", 4);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 20);
            put("area", 2);
            put("timesec", 3);
            put("priority", 33);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 72);
            put("route", 3);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 19);
            put("area", 2);
            put("timesec", 4);
            put("priority", 75);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 73);
            put("route", 2);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 18);
            put("area", 2);
            put("timesec", 4);
            put("priority", 74);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 74);
            put("route", 1);
            put("addtimesec", 0);
            put("exist", 0);
            put("no", 17);
            put("area", 2);
            put("timesec", 4);
            put("priority", 73);
        }});

        // Lower area 1 entries cover teeth 17 to 21 and 28 to 32, with routes 65 to 74 placed
        // between the lower area 0 block and the upper area 1 block.
        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 75);
            put("route", 65);
            put("addtimesec", 0);
            put("exist", 0);
            put("no", 17);
            put("area", 1);
            put("timesec", 3);
            put("priority", 61);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 76);
            put("route", 66);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 18);
            put("area", 1);
            put("timesec", 3);
            put("priority", 62);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 77);
            put("route", 67);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 19);
            put("area", 1);
            put("timesec", 3);
            put("priority", 63);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 78);
            put("route", 68);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 20);
            put("area", 1);
            put("timesec", 2);
            put("priority", 25);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 79);
            put("route", 69);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 21);
            put("area", 1);
            put("timesec", 2);
            put("priority", 26);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 80);
            put("route", 70);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 28);
            put("area", 1);
            put("timesec", 2);
            put("priority", 27);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 81);
            put("route", 71);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 29);
            put("area", 1);
            put("timesec", 2);
            put("priority", 64);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 82);
            put("route", 72);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 30);
            put("area", 1);
            put("timesec", 3);
            put("priority", 65);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 83);
            put("route", 73);
            put("addtimesec", 0);
            put("exist", 1);
            put("no", 31);
            put("area", 1);
            put("timesec", 3);
            put("priority", 66);
        }});

        brushingTargetInfoArray.add(new HashMap<String, Integer>(){{
            put("uuid", 84);
            put("route", 74);
            put("addtimesec", 0);
            put("exist", 0);
            put("no", 32);
            put("area", 1);
            put("timesec", 3);
            // Priority 75 is also held by uuid 72. sortArray keeps tied entries in HashMap
            // iteration order, so the table does not fix which of these two receives a base second
            // first.
            put("priority", 75);
        }});
    }

    /**
     * Keeps the caller's list object rather than a copy, so later edits to it take effect at the
     * next calc. A list shorter than 32 makes calc throw IndexOutOfBoundsException, and a null
     * element throws NullPointerException when unboxed. Returns true whenever calc completes.
     */
    public boolean setAllPlaqueLevels(ArrayList<Integer> plaqueLevelArray)
    {
        this.plaqueLevelArray = plaqueLevelArray;
        this.calc();
        return true;
    }

    /**
     * A zero or negative timeSec hands out no base seconds, because calc's distribution loop only
     * runs while the remaining count is above 0. Returns true whenever calc completes.
     */
    public boolean setBaseBrushingTime(int timeSec)
    {
        baseBrushingTimeSec = timeSec;
        this.calc();
        return true;
    }

    /**
     * Recomputes the total on each call as timesec plus addtimesec over every target whose exist
     * is 1. Example: with the initial table it returns 180; after setBaseBrushingTime(10) it
     * returns 190, since calc gives out all ten seconds whenever any target exists. With plaque
     * mode on and tooth 2 at level 1, its three targets add 6 more.
     */
    public int getTotalBrushingTimeSec()
    {
        int temp = 0;
        for(HashMap<String,Integer> target : this.brushingTargetInfoArray){
            if((target != null) && (target.get("exist") == 1)){
                int add = target.get("addtimesec");
                int base = target.get("timesec");
                temp += base + add;
            }
        }
        return temp;
    }

    /**
     * Returns the value from the last calc, or 0 before any setter. The sum counts every target,
     * so tooth 2 at level 1 adds 6 through its three targets, while tooth 7 at level 1 adds 4
     * through its two.
     */
    public int getPraqueLevelBrushingTimeSec()
    {
        return this.praqueLevelBrushingTimesec;
    }

    /**
     * Reruns calc so the flag changes addtimesec at once; praqueLevelBrushingTimesec comes out the
     * same either way.
     */
    public void setUsingPraqueLevel(boolean use)
    {
        this.usePraqueLevel = use;
        this.calc();
    }

    /**
     * Returns the same map objects ordered by ascending value under key. Each map in base must
     * hold key, since a null value throws in compareTo. Maps with equal contents would merge into
     * one entry, which the distinct uuid values prevent here. Collections.sort is stable, so tied
     * values keep HashMap iteration order.
     */
    private ArrayList<HashMap<String,Integer>> sortArray(ArrayList<HashMap<String,Integer>> base, final String key)
    {
        // 並び替え
        HashMap<HashMap<String, Integer>,Integer> map = new HashMap<HashMap<String, Integer>,Integer>();
        for (HashMap<String, Integer> target : base) {
            // The target map itself is the HashMap key and is hashed by its current contents;
            // nothing changes the maps while this local HashMap is in use.
            map.put(target, target.get(key));
        }

        List<Map.Entry<HashMap<String, Integer>, Integer>> entries =
                new ArrayList<Map.Entry<HashMap<String, Integer>, Integer>>(map.entrySet());

        Collections.sort(entries, new Comparator<Map.Entry<HashMap<String, Integer>, Integer>>() {
            @Override
            public int compare(
                    Map.Entry<HashMap<String, Integer>, Integer> entry1,
                    Map.Entry<HashMap<String, Integer>, Integer> entry2) {
                // Ascending order: the smaller route or priority comes first.
                return entry1.getValue().compareTo(entry2.getValue());
            }
        });

        // ソート
        ArrayList<HashMap<String,Integer>> returnArray = new ArrayList<HashMap<String,Integer>>();
        for( Map.Entry<HashMap<String, Integer>, Integer> target : entries) {
            returnArray.add(target.getKey());
        }
        return returnArray;
    }
    /**
     * Lists only the existing targets, in ascending route order. Each gets timesec plus addtimesec
     * as brushingTimeSec and its area copied into side. With the initial table the first entry is
     * uuid 73, route 2 on tooth 18, because route 1 belongs to uuid 74, whose exist is 0.
     */
    public ArrayList<GPAttachmentBrushTargetInfo> getAllTeethBrushingTimeSec()
    {

        ArrayList<HashMap<String,Integer>> sortedArray = sortArray(this.brushingTargetInfoArray, "route");

        ArrayList<GPAttachmentBrushTargetInfo> temp = new ArrayList<GPAttachmentBrushTargetInfo>();
        for(HashMap<String,Integer> target : sortedArray){
            if(target.get("exist") == 1){
                int add = target.get("addtimesec");
                int base = target.get("timesec");
                int time = base + add;

                // New info objects are built on every call, so changing them does not touch the
                // table.
                GPAttachmentBrushTargetInfo info = new GPAttachmentBrushTargetInfo();
                info.uuid = target.get("uuid");
                info.toothNo = target.get("no");
                info.side = target.get("area");
                info.brushingTimeSec = time;
                temp.add(info);
            }
        }
        return temp;
    }

    /**
     * Must run after any change to plaqueLevelArray, baseBrushingTimeSec or usePraqueLevel, and
     * each setter calls it. Every branch of the level pass rewrites addtimesec before base seconds
     * are added, so repeated calls with the same inputs give the same table instead of piling up
     * seconds.
     */
    private void calc()
    {
        for(HashMap<String,Integer> target : this.brushingTargetInfoArray){
            if(target.get("addtimesec") != null){
                target.put("addtimesec", 0);
            }
        }

        // Reset before summing, so the total reflects only the current plaque list.
        this.praqueLevelBrushingTimesec = 0;
        for(HashMap<String,Integer> target : this.brushingTargetInfoArray){
            int toothNo = target.get("no");
            // The tooth number selects the level, so all targets of one tooth get the same exist
            // flag and extra seconds; since no is at least 1, the index runs from 0 to 31.
            int plaqueLevel = this.plaqueLevelArray.get(toothNo - 1);

            // Logs each target's uuid, tooth number and level under this tag through
            // GPAttachmentUtility.
            GPAttachmentUtility.log("GPAttachmentBrushingTimeManager_calc", "array no:"
                    +String.valueOf(target.get("uuid"))+"  tooth no:"+String.valueOf(target.get("no"))+" level:"+String.valueOf(plaqueLevel));

            //存在しない or なにかの間違い
            if(plaqueLevel == -1){
                // A level of -1 removes every target of that tooth from both getters and from the
                // base-time pass below.
                target.put("exist", 0);
                target.put("addtimesec", 0);
                continue;
            }
            //0なら0,enable
            if(plaqueLevel == 0){
                // Level 0 makes the target exist even if init marked it absent, so a tooth that is
                // -1 by default is brought back by passing 0 for it.
                target.put("exist", 1);
                target.put("addtimesec", 0);
                continue;
            }
            // Levels 1 to 3 always add 2, 4 or 6 seconds per target to the plaque total, but add
            // them to the target's addtimesec only when usePraqueLevel is true. Example: tooth 7
            // at level 3 has two targets, so the total rises by 12.
            if(plaqueLevel == 1){
                target.put("exist", 1);
                this.praqueLevelBrushingTimesec += 2;
                if(this.usePraqueLevel){
                    target.put("addtimesec", 2);
                }else{
                    target.put("addtimesec", 0);
                }
                continue;
            }
            if(plaqueLevel == 2){
                target.put("exist", 1);
                this.praqueLevelBrushingTimesec += 4;
                if(this.usePraqueLevel){
                    target.put("addtimesec", 4);
                }else{
                    target.put("addtimesec", 0);
                }
                continue;
            }
            if(plaqueLevel == 3){
                target.put("exist", 1);
                this.praqueLevelBrushingTimesec += 6;
                if(this.usePraqueLevel){
                    target.put("addtimesec", 6);
                }else{
                    target.put("addtimesec", 0);
                }
                continue;
            }
            // Any other level, such as 4 or a negative value other than -1, is handled like -1 and
            // drops the target.
            target.put("exist", 0);
            target.put("addtimesec", 0);
            continue;
        }

        //.. ここまででBrushTargetInfoにプラークレベルが足された形での各歯の追加時間がだせた.( Array形式ある)
        //.. 続いて、Base時間の処理
        //.. 利用者が1こづつ磨いていくと考えたときには
        //----------------- 追加下地磨き時間----------------------//

        //priorityに沿って磨いた形に、時間を足す
        ArrayList<HashMap<String,Integer>> sortedArray = sortArray(this.brushingTargetInfoArray, "priority");

        // Base seconds are dealt out one at a time over the existing targets in ascending
        // priority, wrapping round as often as needed. Example: with the 72 targets that exist by
        // default and baseBrushingTimeSec 100, the first sweep gives each target 1 second. The
        // second sweep then gives 1 more to the 28 targets with the lowest priority values, 100
        // seconds in all.
        int addedTimeSec = this.baseBrushingTimeSec;
        while(addedTimeSec > 0) {
            // Records whether this sweep met any existing target, so the check after the sweep can
            // end the loop.
            boolean added = false;
            for (HashMap<String, Integer> target : sortedArray) {
                int exist = target.get("exist");
                if (exist == 1) {
                    added = true;
                    //今回磨いた時間を追加
                    target.put("addtimesec", target.get("addtimesec")+1);
                    // Counts down once per second given and leaves mid-sweep when the pool is
                    // empty, so the last sweep may reach only the front of the list.
                    if (--addedTimeSec <= 0){
                        break;
                    }
                }
            }
            //磨く歯が無ければ終了
            if (!added) {
                // Without this exit, a positive pool with no existing target, for example when
                // every level is -1, would loop forever.
                break;
            }
        }
    }
}
