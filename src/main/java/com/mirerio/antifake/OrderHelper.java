/*
 * Judges, sample by sample, whether a face liveness action such as opening the mouth, pouting,
 * blinking, shaking, nodding or turning the head has been done, keeping all history in one lazily
 * created shared instance. Each mouth and head check appends the new value to a list and then
 * requires three things. The list must hold a steady rising or falling run (isIncreased or
 * isDecreased, which tolerate dips smaller than a derived joinRange), a first-to-last change of at
 * least a range, and a first or last magnitude reaching a threshold. When a run breaks, the break
 * index is stored in upJump or downJump, and a clear* helper drops that many leading samples so
 * the check restarts from the breaking value. resultList is shared by the blink, mouth, shake, yaw
 * and up-down nod checks, so reCalAction or clearParamList belongs between actions and
 * clearOrderHelper between sessions.
 */
package com.mirerio.antifake;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class OrderHelper {

    /**
     * Created on the first getInstance call; every caller then shares the lists, counters and
     * settings below.
     */
    private static OrderHelper instance;

    private OrderHelper() {
    }

    public static OrderHelper getInstance() {
        if (instance == null) {
            instance = new OrderHelper();
        }
        return instance;
    }

    /**
     * Read by isHighQuality as its inclusive lower bound.
     */
    public float getQualityDetectThreshold() {
        return qualityDetectThreshold;
    }

    public void setQualityDetectThreshold(float qualityDetectThreshold) {
        this.qualityDetectThreshold = qualityDetectThreshold;
    }

    /**
     * Overwritten by isEyeNotMoved each time it has enough samples; they hold the spread of the
     * last evaluated window.
     */
    private float eyeMin, eyeMax;

    //默认配置
    private float mouthOpenThreshold = 0.1f;
    /**
     * In isMouthPout, mouthPoutThresholdMin caps the first (mouth) value from above and
     * mouthPoutThresholdMax bounds the pout value from below; setThreshold does not change either.
     */
    private float mouthPoutThresholdMax = 0.3f, mouthPoutThresholdMin = 0.7f;
    /**
     * The first or last sample's magnitude must reach the matching threshold for a head check to
     * pass.
     */
    private float headShakeThreshold = 0.2f;
    private float headYawThreshold = 0.2f;
    private float headNodThreshold = 0.2f;

    /**
     * Each range is both the minimum first-to-last change and a factor in the dip tolerance
     * joinRange; mouthPoutRange is not touched by setRange.
     */
    private float mouthOpenRange = 0.1f;
    private float mouthPoutRange = 0.02f;
    private float headShakeRange = 0.02f;
    private float headYawRange = 0.02f;
    private float headNodRange = 0.02f;

    private float qualityDetectThreshold = 0.015f;

    private boolean stepMouthPass = false;
    private boolean stepEyePass = false;
    /**
     * Starts true and returns to true on clearOrderHelper; only setFakeBody changes it otherwise.
     */
    private boolean isFakeBody = true;

    private boolean isJump = false;

    public static final boolean USE_QUICK_ORDER = false;

    public static final int xishu = 13;


    private float currentParam = 0;
    private float currentParamRe = 0;
    /**
     * The sample count each check waits for: mouth open and eye use it as is, head checks use it
     * minus 1 and pout uses it minus 2; it also scales joinRange.
     */
    private int livingController = 2;

    /**
     * Grows across isStabilized calls and is reset only by clearOrderHelper.
     */
    private int stabCount = 0;

    /**
     * Index of the sample that broke the last rising (upJump) or falling (downJump) run; the
     * clear* helpers drop that many leading samples.
     */
    private int upJump=0;
    private int downJump=0;

    /**
     * Filled by getRandomOrderList, replaced by setActionList and emptied by clearOrderHelper.
     */
    private List<Integer> actionList = new ArrayList<>();

    /**
     * Shared by isBlink, isMouthOpen, isMouthPout, isHeadShake, isHeadYaw and isHeadUpDownNod, so
     * samples from one check stay visible to the next until cleared.
     */
    private List<Float> resultList = new ArrayList<>();
    private List<Float> resultLeftList = new ArrayList<>();
    private List<Float> resultRightList = new ArrayList<>();
    private List<Float> resultFrontList = new ArrayList<>();
    private List<Float> resultNodList = new ArrayList<>();
    private List<Float> resultPoutList = new ArrayList<>();
    private List<Float> directionList = new ArrayList<>();

    /**
     * Each map pairs z values as keys with x values; isStabilized walks them in list order.
     */
    private List<HashMap<Float, Float>> detectResultList = new ArrayList<>();
    private List<Float> currentDistance = new ArrayList<>();

    public void addDetectResult(HashMap<Float, Float> param) {
        detectResultList.add(param);
    }

    /**
     * Picks num distinct orders from ORDER_OPEN_MOUTH to ORDER_HEAD_LEFTSHAKE (13..17) and returns
     * null if num exceeds 5. They are appended to actionList without clearing it, and the shared
     * list itself is returned.
     */
    public List<Integer> getRandomOrderList(int num) {
        int startNum = FaceEngineConstants_.ORDER_OPEN_MOUTH;
        int endNum = FaceEngineConstants_.ORDER_HEAD_LEFTSHAKE;
        // count is one less than the number of candidates, so the pool is temp[0..count].
        int count = endNum - startNum;
        if (startNum > endNum) {
            return null;
        }
        if (num > count + 1) {
            return null;
        }

        int[] temp = new int[count + 1];
        for (int i = startNum; i < endNum + 1; i++) {
            temp[i - startNum] = i;
        }
        // A negative num makes this throw NegativeArraySizeException; zero returns actionList
        // unchanged.
        int[] finalNum = new int[num];

        Random random = new Random();
        int rand;
        // draw without repetition: the picked slot is refilled with the last remaining value
        for (int i = 0; i < finalNum.length; i++) {
            // Java's % can be negative, so abs folds it into 0..count; e.g. count 4 and nextInt()
            // -7 give -7 % 5 = -2, then slot 2.
            rand = Math.abs(random.nextInt() % (count + 1));
            finalNum[i] = temp[rand];
            temp[rand] = temp[count];
            // Shrinking count removes the moved last slot; e.g. from [13,14,15,16,17] picking slot
            // 1 yields 14 and the next draw sees [13,17,15,16].
            count--;
        }
        for (int order : finalNum) {
            actionList.add(order);
        }
        return actionList;
    }

    public boolean isHighQuality(float param) {
        // Inclusive: 0.015 passes with the default threshold.
        return param >= qualityDetectThreshold;
    }

    public boolean isStabilized() {
        // A count reached during an earlier call is what makes this return true; the call that
        // raises it still returns false.
        if (stabCount >= 2) {
            return true;
        } else {
            // The first pair is compared against (0, 0), so it counts only if both values lie
            // within 10 of zero.
            float z = 0.0f;
            float x = 0.0f;
            if (detectResultList.size() >= 5) {
                // Every call re-walks the whole list, so the same close pairs are counted again;
                // e.g. z 100, 105, 108 with x 50, 52, 51 adds 2, and the next call returns true.
                for (HashMap<Float, Float> result : detectResultList) {
                    Set<Float> zValues = result.keySet();
                    Iterator<Float> it = zValues.iterator();
                    while (it.hasNext()) {
                        Float zValue = it.next();
                        Float xValue = result.get(zValue);
                        float zDiff = zValue - z;
                        float xDiff = xValue - x;
                        // count detections that stay close to the previous one
                        if (zDiff < 10.0f && zDiff > -10.0f && xDiff < 10.0f && xDiff > -10.0f) {
                            stabCount++;
                        }
                        z = zValue;
                        x = xValue;
                    }
                }
            }
        }
        return false;
    }




    /**
     * Resets per-action sampling but keeps actionList, detectResultList, stabCount, resultPoutList
     * and currentParam; clearParamList also empties the pout list and zeroes currentParam and
     * currentParamRe.
     */
    public void reCalAction() {
        isJump=false;
        upJump = 0;
        downJump = 0;

        resultList.clear();
        currentDistance.clear();
        directionList.clear();
        resultLeftList.clear();
        resultRightList.clear();
        resultFrontList.clear();
        resultNodList.clear();
    }

    public void clearParamList() {
        currentParam = 0;
        currentParamRe = 0;
        upJump = 0;
        downJump = 0;
        isJump = false;
        resultList.clear();
        resultLeftList.clear();
        resultRightList.clear();
        resultFrontList.clear();
        resultNodList.clear();
        resultPoutList.clear();
        directionList.clear();
        currentDistance.clear();
    }

    /**
     * Returns true until livingController distances are stored, then false once their overall
     * spread reaches 25; e.g. 100 then 130 gives a move of 30 and returns false. The list only
     * grows until a reset clears it.
     */
    public boolean isEyeNotMoved(float eyeDistance) {
        boolean result = true;
        currentDistance.add(eyeDistance);
        if (currentDistance.size() >= livingController) {

            eyeMin = currentDistance.get(0);
            eyeMax = currentDistance.get(0);

            for (float distance : currentDistance) {
                if (distance < eyeMin) {
                    eyeMin = distance;
                }
                if (distance > eyeMax) {
                    eyeMax = distance;
                }
            }

            float move = eyeMax - eyeMin;

            return !(25 <= move);
        }
        return result;
    }

    /**
     * Returns 1 if the first three samples strictly rise and -1 if they strictly fall, otherwise
     * 0. The samples gather until a call has more than three, which judges them and empties the list.
     */
    public int getDirection(float param) {
        directionList.add(param);
        int direction = 0;
        // Only the first three samples are compared; the fourth, which triggers the check, is
        // dropped by the clear, e.g. 1, 2, 3, 0 returns 1.
        if (3 < directionList.size()) {
            float firstDis = directionList.get(0);
            float secondDis = directionList.get(1);
            float thirdDis = directionList.get(2);

            float firstSubSecond = secondDis - firstDis;
            float secondSubThird = thirdDis - secondDis;

            if (secondSubThird > 0 && firstSubSecond > 0) {
                direction = 1;
            } else if (secondSubThird < 0 && firstSubSecond < 0) {
                direction = -1;
            } else {
                direction = 0;
            }
            directionList.clear();
        }
        return direction;
    }

    /**
     * Each sample is truncated to an int and the history is joined into a string; the result is
     * true once a 1 is followed by a 0 anywhere, e.g. 1.0, 1.0, 0.4 gives "110". Nothing is
     * trimmed, so it stays true until resultList is cleared.
     */
    public boolean isBlink(float param) {
        boolean result = false;
        resultList.add(param);
        StringBuffer eyeQueue = new StringBuffer();
        for (float param1 : resultList) {
            eyeQueue.append((int) param1);
        }
        result = eyeQueue.toString().contains("10");
        Log.d("order", "eye queue:" + eyeQueue);
        return result;
    }

    public boolean isMouthOpen(float param) {
        resultList.add(param);

        boolean jump = false;
        boolean jumpRe = false;
        boolean jumpVice = false;

        if (resultList.size() >= livingController) {
            float first = resultList.get(0);
            float last = resultList.get(resultList.size() - 1);

            // isDecreased runs before isIncreased; each may record a break index, and the larger
            // one decides how much to drop.
            boolean isDecrease = isDecreased(resultList, mouthOpenRange, livingController);
            boolean isIncrease = isIncreased(resultList, mouthOpenRange, livingController);
            if (isDecrease || isIncrease) {
                jump = true;
            } else {
                if (!isDecrease && !isIncrease) {
                    // With no run in either direction, the leading samples up to the later break
                    // are dropped and both indices are reset by clearList.
                    int up = upJump >= downJump ? upJump : downJump;
                    clearList(resultList, up);
                    jump = false;
                }
            }

            // Compares magnitudes, so a swing from -0.2 to 0.2 counts as no change; e.g. with
            // livingController 2 and defaults, [0.05, 0.3] rises, changes by 0.25 and reaches 0.1,
            // so it returns true.
            float diff = Math.abs(Math.abs(last) - Math.abs(first));
            if (diff >= mouthOpenRange) {
                jumpRe = true;
            }

            if (Math.abs(last) >= mouthOpenThreshold || Math.abs(first) >= mouthOpenThreshold) {
                jumpVice = true;
            }

            return jump && jumpRe && jumpVice;
        }
        return false;
    }

    public boolean isMouthPout(float param, float param1) {
        // Both lists gain one value per call and are judged together, so they stay the same
        // length.
        resultList.add(param);
        resultPoutList.add(param1);

        boolean jump = false;
        boolean jumpRe = false;
        boolean jumpVice = false;

        // With the default livingController of 2 this minimum is 0, so the check runs from the
        // first call.
        if (resultList.size() >= livingController - 2 && resultPoutList.size() >= livingController - 2) {
            float first = resultList.get(0);
            float last = resultList.get(resultList.size() - 1);

            float firstPout = resultPoutList.get(0);
            float lastPout = resultPoutList.get(resultPoutList.size() - 1);

            boolean isMouthDecreased = isDecreased(this.resultList, mouthPoutRange, livingController - 2);

            boolean isMouthIncreased = isIncreased(this.resultList, mouthPoutRange, livingController - 2);

            boolean isPoutDecreased = isDecreased(this.resultPoutList, mouthPoutRange, livingController - 2);
            boolean isPoutIncreased = isIncreased(this.resultPoutList, mouthPoutRange, livingController - 2);

            // Requires opposite trends: the mouth value falling while the pout value rises, or the
            // reverse.
            if ((isMouthDecreased && isPoutIncreased) || (isMouthIncreased && isPoutDecreased)) {
                jump = true;
            } else {
                // Unlike the other checks, a failed trend empties both lists entirely instead of
                // dropping a prefix.
                clearPoutList();
                jump = false;
            }


            float diff = Math.abs(Math.abs(last) - Math.abs(first));
            float diffPout = Math.abs(Math.abs(lastPout) - Math.abs(firstPout));

            if (diff >= this.mouthPoutRange && diffPout >= this.mouthPoutRange) {
                jumpRe = true;
            }

            // Either end of the mouth list must be at most 0.7 and either end of the pout list at
            // least 0.3 with the defaults.
            if ((Math.abs(last) <= mouthPoutThresholdMin || Math.abs(first) <= mouthPoutThresholdMin)) {
                if (Math.abs(lastPout) >= mouthPoutThresholdMax || Math.abs(firstPout) >= mouthPoutThresholdMax) {
                    jumpVice = true;
                }
            }

            return jump && jumpRe && jumpVice;
        }
        return false;
    }

    public boolean isHeadShake(float param) {
        boolean jump = false;
        boolean jumpRe = false;
        boolean jumpVice = false;

        resultList.add(param);

        // Needs one sample fewer than isMouthOpen and otherwise follows the same three tests with
        // the shake settings, accepting either direction.
        if (resultList.size() >= livingController - 1) {
            float first = resultList.get(0);
            float last = resultList.get(resultList.size() - 1);

            boolean isDecrease = isDecreased(resultList, headShakeRange, livingController - 1);
            boolean isIncrease = isIncreased(resultList, headShakeRange, livingController - 1);
            if (isDecrease || isIncrease) {
                jump = true;
            } else {
                if (!isDecrease && !isIncrease) {
                    int up = upJump >= downJump ? upJump : downJump;
                    clearList(resultList, up);
                    jump = false;
                }
            }

            float diff = Math.abs(Math.abs(last) - Math.abs(first));
            if (diff >= headShakeRange) {
                jumpRe = true;
            }

            if (Math.abs(last) >= headShakeThreshold || Math.abs(first) >= headShakeThreshold) {
                jumpVice = true;
            }

            return jump && jumpRe && jumpVice;
        }
        return false;
    }

    public boolean isHeadYaw(float param) {
        boolean jump = false;
        boolean jumpRe = false;
        boolean jumpVice = false;

        resultList.add(param);

        // Same three tests as isHeadShake, using the yaw range and threshold.
        if (resultList.size() >= livingController - 1) {
            float first = resultList.get(0);
            float last = resultList.get(resultList.size() - 1);

            boolean isDecrease = isDecreased(resultList, headYawRange, livingController - 1);
            boolean isIncrease = isIncreased(resultList, headYawRange, livingController - 1);
            if (isDecrease || isIncrease) {
                jump = true;
            } else {
                if (!isDecrease && !isIncrease) {
                    int up = upJump >= downJump ? upJump : downJump;
                    clearList(resultList, up);
                    jump = false;
                }
            }

            float diff = Math.abs(Math.abs(last) - Math.abs(first));
            if (diff >= headYawRange) {
                jumpRe = true;
            }

            if (Math.abs(last) >= headYawThreshold || Math.abs(first) >= headYawThreshold) {
                jumpVice = true;
            }

            return jump && jumpRe && jumpVice;
        }
        return false;
    }

    public boolean isHeadLeft(float param) {
        boolean jump = false;
        boolean jumpRe = false;
        boolean jumpVice = false;

        // Only positive values are kept; others are ignored, so the list may stay short and the
        // check keeps returning false.
        if (param > 0) {
            this.resultLeftList.add(param);
        }

        if (resultLeftList.size() >= livingController - 1) {
            float first = resultLeftList.get(0);
            float last = resultLeftList.get(resultLeftList.size() - 1);

            // Only a rising run counts, judged with the shake range and threshold rather than the
            // yaw settings.
            boolean isIncrease = isIncreased(this.resultLeftList, this.headShakeRange, livingController - 1);
            if (isIncrease) {
                jump = true;
            } else {
                clearLeftList(resultLeftList, upJump);
                jump = false;
            }

            // All kept values are positive, so the plain difference is the change in magnitude.
            float diff = Math.abs(last - first);
            if (diff >= headShakeRange) {
                jumpRe = true;
            }

            if (Math.abs(last) >= headShakeThreshold || Math.abs(first) >= headShakeThreshold) {
                jumpVice = true;
            }

            return jump && jumpRe && jumpVice;
        }
        return false;
    }

    public boolean isHeadRight(float param) {
        boolean jump = false;
        boolean jumpRe = false;
        boolean jumpVice = false;

        // Mirror of isHeadLeft: only negative values are kept and the run must fall.
        if (param < 0) {
            this.resultRightList.add(param);
        }

        if (resultRightList.size() >= livingController - 1) {
            float first = resultRightList.get(0);
            float last = resultRightList.get(resultRightList.size() - 1);

            boolean isDecreased = isDecreased(this.resultRightList, this.headShakeRange, livingController - 1);
            if (isDecreased) {
                jump = true;
            } else {
                // Drops the samples before the falling-run break and resets only downJump.
                clearRightList(resultRightList, downJump);
                jump = false;
            }
            float diff = Math.abs(last - first);
            if (diff >= headShakeRange) {
                jumpRe = true;
            }

            if (Math.abs(last) >= headShakeThreshold || Math.abs(first) >= headShakeThreshold) {
                jumpVice = true;
            }

            return jump && jumpRe && jumpVice;
        }
        return false;
    }

    public boolean isHeadUpDownNod(float param) {
        boolean jump = false;
        boolean jumpRe = false;
        boolean jumpVice = false;

        // Direction-agnostic nod check on the shared resultList, using the nod range and
        // threshold.
        resultList.add(param);

        if (resultList.size() >= livingController - 1) {
            float first = resultList.get(0);
            float last = resultList.get(resultList.size() - 1);

            boolean isDecrease = isDecreased(resultList, headNodRange, livingController - 1);
            boolean isIncrease = isIncreased(resultList, headNodRange, livingController - 1);
            if (isDecrease || isIncrease) {
                jump = true;
            } else {
                if (!isDecrease && !isIncrease) {
                    int up = upJump >= downJump ? upJump : downJump;
                    clearList(resultList, up);
                    jump = false;
                }
            }

            float diff = Math.abs(Math.abs(last) - Math.abs(first));
            if (diff >= headNodRange) {
                jumpRe = true;
            }

            if (Math.abs(last) >= headNodThreshold || Math.abs(first) >= headNodThreshold) {
                jumpVice = true;
            }

            return jump && jumpRe && jumpVice;
        }
        return false;
    }

    public boolean isHeadNod(float param) {
        boolean jump = false;
        boolean jumpRe = false;
        boolean jumpVice = false;


        // Every value is kept, whatever its sign, in a list of its own.
        resultNodList.add(param);

        if (resultNodList.size() >= livingController - 1) {
            float first = resultNodList.get(0);
            float last = resultNodList.get(resultNodList.size() - 1);

            // Only a rising run counts; a break drops the samples before upJump.
            boolean isIncrease = isIncreased(this.resultNodList, this.headNodRange, livingController - 1);
            if (isIncrease) {
                jump = true;
            } else {
                clearNodList(resultNodList, upJump);
                jump = false;
            }

            float diff = Math.abs(last - first);
            if (diff >= headNodRange) {
                jumpRe = true;
            }

            if (Math.abs(last) >= headNodThreshold || Math.abs(first) >= headNodThreshold) {
                jumpVice = true;
            }

            return jump && jumpRe && jumpVice;
        }
        return false;
    }

    public boolean isHeadFront(float param) {
        boolean jump = false;
        boolean jumpRe = false;
        boolean jumpVice = false;

        resultFrontList.add(param);

        if (resultFrontList.size() >= livingController - 1) {
            float first = resultFrontList.get(0);
            float last = resultFrontList.get(resultFrontList.size() - 1);

            // Needs a falling run and uses the nod settings, mirroring isHeadNod on its own list.
            boolean isDecreased = isDecreased(this.resultFrontList, this.headNodRange, livingController - 1);
            if (isDecreased) {
                jump = true;
            } else {
                clearFrontList(resultFrontList, downJump);
                jump = false;
            }
            float diff = Math.abs(last - first);
            if (diff >= headNodRange) {
                jumpRe = true;
            }

            if (Math.abs(last) >= headNodThreshold || Math.abs(first) >= headNodThreshold) {
                jumpVice = true;
            }

            return jump && jumpRe && jumpVice;
        }
        return false;
    }


    /**
     * Full reset of all sampling, the action list, stabCount and the flags; thresholds, ranges,
     * livingController and qualityDetectThreshold keep their current values.
     */
    public void clearOrderHelper() {
        actionList.clear();
        detectResultList.clear();
        stepMouthPass = false;
        stepEyePass = false;
        isFakeBody = true;
        stabCount = 0;
        currentParam = 0;
        currentParamRe = 0;
        isJump = false;

        resultList.clear();
        resultLeftList.clear();
        resultRightList.clear();
        resultFrontList.clear();
        resultNodList.clear();
        resultPoutList.clear();
        directionList.clear();

        upJump = 0;
        downJump = 0;
        currentDistance.clear();
    }

    public boolean isFakeBody() {
        return isFakeBody;
    }

    public void setFakeBody(boolean param) {
        isFakeBody = param;
    }

    public void setLivingController(int c) {
        this.livingController = c;
    }

    /**
     * The pout thresholds are not changed here.
     */
    public void setThreshold(float mouthT, float headShakeT, float headYawT, float headNodT) {
        this.mouthOpenThreshold = mouthT;

        this.headShakeThreshold = headShakeT;
        this.headYawThreshold = headYawT;
        this.headNodThreshold = headNodT;
    }

    public void setRange(float mouthR, float headShakeR, float headYawR, float headNodR) {
        this.mouthOpenRange = mouthR;
        this.headShakeRange = headShakeR;
        this.headYawRange = headYawR;
        this.headNodRange = headNodR;
    }

    /**
     * Returns the live list; later getRandomOrderList calls and clearOrderHelper change what the
     * caller holds.
     */
    public List<Integer> getActionList() {
        return actionList;
    }

    public void setActionList(List<Integer> actionList) {
        this.actionList = actionList;
    }

    /**
     * Counts a rising run from the first element: a larger value extends it, a drop smaller than
     * joinRange also extends it and becomes the new reference, and an equal value does neither. A
     * larger drop records its index in upJump and forces false; otherwise upJump keeps its earlier
     * value.
     */
    private boolean isIncreased(List<Float> array, float range, int eyesNum) {
        boolean increased = false;

        if (array == null || array.size() == 0) {
            return increased;
        }

        // e.g. livingController 4 and range 0.1 give 4 * 0.1 * 0.005 = 0.002; on [0.1, 0.2, 0.15]
        // the drop of 0.05 breaks at index 2.
        float joinRange = (float) (livingController * range * 0.005);

        int cal = 1;
        boolean isJump = false;
        float lastf = array.get(0);
        for (int i = 0; i < array.size(); i++) {
            float det = array.get(i) - lastf;
            if (array.get(i) > lastf) {
                cal++;
                lastf = array.get(i);
            } else if (array.get(i) < lastf) {
                if (Math.abs(det) < joinRange) {
                    cal++;
                    lastf = array.get(i);
                } else {
                    isJump = true;
                    // Storing the index makes the clear helpers remove exactly the samples before
                    // the breaking one, so [0.1, 0.2, 0.15] restarts as [0.15].
                    upJump = i;
                    break;
                }
            }
        }

        // The run must reach eyesNum, and the count starts at 1 for the first element, which the
        // loop compares with itself without effect.
        increased = cal >= eyesNum;

        if (isJump) {
            increased = false;
        }
        return increased;
    }

    /**
     * Mirror of isIncreased for falling runs: small rises within joinRange are tolerated and a
     * larger rise stores its index in downJump.
     */
    private boolean isDecreased(List<Float> array, float range, int eyesNum) {
        boolean decreased = false;

        if (array == null || array.size() == 0) {
            return decreased;
        }
        int cal = 1;
        boolean isJump = false;
        float lastf = array.get(0);
        float joinRange = (float) (livingController * range * 0.005);
        for (int i = 0; i < array.size(); i++) {
            float det = array.get(i) - lastf;
            if (array.get(i) < lastf) {
                cal++;
                lastf = array.get(i);
            } else if (array.get(i) > lastf) {
                if (Math.abs(det) < joinRange) {
                    cal++;
                    lastf = array.get(i);
                } else {
                    isJump = true;
                    downJump = i;
                    break;
                }
            }
        }
        decreased = cal >= eyesNum;
        if (isJump) {
            decreased = false;
        }
        return decreased;
    }

    /**
     * index must not exceed the list size; the stored break indices meet this when they come from
     * a helper just run on the same list.
     */
    private void clearList(List<Float> list, int index) {
        for (int i = 0; i < index; i++) {
            list.remove(0);
        }
        this.resultList = list;
        // Both indices are reset so a stale break position is not reused on the trimmed list.
        upJump = 0;
        downJump = 0;
    }

    private void clearLeftList(List<Float> list, int index) {
        for (int i = 0; i < index; i++) {
            list.remove(0);
        }
        this.resultLeftList = list;
        upJump = 0;
    }

    private void clearRightList(List<Float> list, int index) {
        for (int i = 0; i < index; i++) {
            list.remove(0);
        }
        this.resultRightList = list;
        downJump = 0;
    }

    private void clearFrontList(List<Float> list, int index) {
        for (int i = 0; i < index; i++) {
            list.remove(0);
        }
        this.resultFrontList = list;
        downJump = 0;
    }

    private void clearNodList(List<Float> list, int index) {
        for (int i = 0; i < index; i++) {
            list.remove(0);
        }
        this.resultNodList = list;
        upJump = 0;
    }

    /**
     * Empties both pout lists whole and resets both break indices.
     */
    private void clearPoutList() {
        this.resultList.clear();
        this.resultPoutList.clear();
        upJump = 0;
        downJump = 0;
    }
}
