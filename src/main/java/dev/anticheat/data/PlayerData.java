/*
 * Holds one player's mutable state, which checks both feed and read. Update methods turn raw
 * events into derived figures: clicks per second and interval spread, per-update speed and
 * rotation deltas, average move interval, reach and angle windows, and fall-damage and scaffold
 * ratios. Plain setters hold the counters and tick stamps that checks manage themselves.
 * Violations are summed per check name and in a running total that clearViolations keeps in step.
 * Only the violations map is a concurrent collection; every other field is a plain, unsynchronized
 * field.
 */
package dev.anticheat.data;

import dev.anticheat.ml.NeuralPrediction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerData {

    private final UUID uuid;
    private final String name;

    // -----------------------------------------------------------------------
    // CONNECTION
    // -----------------------------------------------------------------------
    private int ping = 0;

    // -----------------------------------------------------------------------
    // COMBAT — CPS tracking
    // -----------------------------------------------------------------------
    private final List<Long> clickTimes = new ArrayList<>();
    /**
     * Count of clicks stamped within the last 1000 ms, not an average over a longer span.
     */
    private double cps = 0;
    /**
     * Standard deviation of click intervals in milliseconds.
     */
    private double cpsStdDev = 0;

    // -----------------------------------------------------------------------
    // MOVEMENT
    // -----------------------------------------------------------------------
    private Location lastLocation;
    /**
     * Blocks per second, assuming 20 movement updates per second; set by updateMovement.
     */
    private double horizontalSpeed;
    private double verticalSpeed;
    private float lastYaw;
    private float lastPitch;
    /**
     * Plain absolute difference between this update's yaw and the previous one.
     */
    private double yawDelta;
    private double pitchDelta;
    /**
     * Up to HISTORY_SIZE cloned locations, oldest first; predictNextPosition reads the newest two.
     */
    private final LinkedList<Location> positionHistory = new LinkedList<>();
    private static final int HISTORY_SIZE = 10;

    // timer
    private final LinkedList<Long> moveTimes = new LinkedList<>();
    /**
     * Fraction by which the average move interval differs from 50 ms; it stays 0 until ten
     * intervals have been collected.
     */
    private double timerDeviation = 0;
    private long lastMoveTime = 0;

    // air time
    private long joinTime = System.currentTimeMillis();
    private int airTicks = 0;
    private double fallDistance = 0;

    // -----------------------------------------------------------------------
    // PHYSICS
    // -----------------------------------------------------------------------
    private double lastVelY = 0;
    private boolean lastOnGround = true;
    /**
     * Previous value of lastOnGround, shifted in by setLastOnGround.
     */
    private boolean wasOnGround = true;

    /**
     * Counts only falls of at least 3 blocks passed to registerFallDamage; actualFalls counts
     * those that dealt damage.
     */
    private int expectedFalls = 0;
    private int actualFalls = 0;
    /**
     * Starts at 1.0, so a player with no qualifying falls reads as always taking damage.
     */
    private double fallDamageRatio = 1.0;

    private int waterTicks = 0;
    private int wallTicks = 0;

    // -----------------------------------------------------------------------
    // COMBAT — reach & KA
    // -----------------------------------------------------------------------
    private double avgAttackAngle = 0;
    /**
     * Largest reach in the last 20 hits, not an all-time maximum.
     */
    private double maxReach = 0;
    private final LinkedList<Double> reachHistory = new LinkedList<>();
    private final LinkedList<Double> angleHistory = new LinkedList<>();
    /**
     * Counts hits whose target differs from the previous hit's target.
     */
    private int multiTargetHits = 0;
    private int totalHits       = 0;
    private UUID lastTarget;

    // equip
    private long lastArmorEquipTick = 0;
    private long bowDrawTick        = 0;

    // -----------------------------------------------------------------------
    // SCAFFOLD
    // -----------------------------------------------------------------------
    private int blocksPlaced         = 0;
    private int scaffoldSuspicious   = 0;
    /**
     * Cumulative over every placement this object has seen; nothing here resets it.
     */
    private double scaffoldRatio     = 0;
    private long lastPlaceTick       = 0;
    private long lastBreakTick       = 0;

    // -----------------------------------------------------------------------
    // FASTBREAK / FASTPLACE
    // -----------------------------------------------------------------------
    private int breaksThisSecond = 0;
    /**
     * Starting at 0 makes the first break, and likewise the first place, open a fresh window.
     */
    private long breakSecondStart = 0;


    private int placesThisSecond = 0;
    private long placeSecondStart = 0;

    // inv move
    private boolean inventoryOpen = false;
    private boolean movingWithInventory = false;
    private long lastHitTime = 0;
    private boolean awaitingKnockback = false;
    private int noKbStreak = 0;
    private int phaseTicks = 0;
    private double lastExpectedVelX = 0;
    private double lastExpectedVelZ = 0;
    private boolean expectingKnockback = false;

    // -----------------------------------------------------------------------
    // VIOLATIONS
    // -----------------------------------------------------------------------
    private final Map<String, Integer> violations = new ConcurrentHashMap<>();
    /**
     * Sum of every weight in violations, kept equal to it by addViolation and clearViolations.
     */
    private int totalViolations = 0;
    private boolean flagged = false;

    private boolean whitelisted = false;

    // -----------------------------------------------------------------------
    // NEURAL — running prediction
    // -----------------------------------------------------------------------
    private NeuralPrediction lastPrediction = null;

    // -----------------------------------------------------------------------
    // TRAINING — label flags
    // -----------------------------------------------------------------------
    private boolean markedCheat = false;
    private boolean markedLegit = false;

    /**
     * lastLocation starts at the join location, so the first updateMovement measures from there.
     * lastYaw and lastPitch start at 0, so the first rotation deltas are measured from 0.
     */
    public PlayerData(Player player) {
        this.uuid        = player.getUniqueId();
        this.name        = player.getName();
        this.lastLocation = player.getLocation();
        this.joinTime    = System.currentTimeMillis();
    }

    // -----------------------------------------------------------------------
    // UPDATE METHODS
    // -----------------------------------------------------------------------

    public void registerClick() {
        // Example: clicks at 0, 100, 200, 300 and 400 ms give cps 5, four 100 ms intervals, mean
        // 100 and deviation 0.
        long now = System.currentTimeMillis();
        clickTimes.add(now);
        // Stamps exactly 1000 ms old are kept; older ones drop, which bounds the list to one
        // second of clicks.
        clickTimes.removeIf(t -> now - t > 1000);
        cps = clickTimes.size();

        // The spread is only recomputed with more than three clicks, i.e. at least three
        // intervals; otherwise the previous value stays.
        if (clickTimes.size() > 3) {
            List<Long> intervals = new ArrayList<>();
            for (int i = 1; i < clickTimes.size(); i++) {
                intervals.add(clickTimes.get(i) - clickTimes.get(i - 1));
            }
            double mean = intervals.stream().mapToLong(Long::longValue).average().orElse(0);
            cpsStdDev = Math.sqrt(intervals.stream()
                    .mapToDouble(v -> Math.pow(v - mean, 2))
                    .average().orElse(0));
        }
    }

    public void updateMovement(Location to, float yaw, float pitch) {
        // With no earlier location, the position is stored and nothing else is derived.
        if (lastLocation == null) { lastLocation = to; return; }

        double dx = to.getX() - lastLocation.getX();
        double dz = to.getZ() - lastLocation.getZ();
        // Example: dx 0.3 and dz 0.4 give 0.5 blocks this update, or 10 blocks per second.
        horizontalSpeed = Math.sqrt(dx * dx + dz * dz) * 20;
        verticalSpeed   = (to.getY() - lastLocation.getY()) * 20;
        yawDelta   = Math.abs(yaw   - lastYaw);
        pitchDelta = Math.abs(pitch - lastPitch);

        // A clone is stored, so later changes to the passed Location do not alter the history.
        positionHistory.addLast(to.clone());
        if (positionHistory.size() > HISTORY_SIZE) positionHistory.removeFirst();

        // timer: deviation of the average move interval from 50 ms
        long now = System.currentTimeMillis();
        // The first call only records lastMoveTime; intervals begin with the second. Up to 20
        // intervals are kept and at least 10 are needed, so ten intervals averaging 45 ms give
        // |45-50|/50 = 0.1.
        if (lastMoveTime > 0) {
            moveTimes.addLast(now - lastMoveTime);
            if (moveTimes.size() > 20) moveTimes.removeFirst();

            if (moveTimes.size() >= 10) {
                double avg = moveTimes.stream().mapToLong(Long::longValue).average().orElse(50.0);
                timerDeviation = Math.abs(avg - 50.0) / 50.0;
            }
        }
        lastMoveTime = now;
        // Updated only after the deltas above, so each call compares against the previous call's
        // values.
        lastLocation = to;
        lastYaw      = yaw;
        lastPitch    = pitch;
    }

    public void registerHit(double reach, double angle, UUID targetId) {
        reachHistory.addLast(reach);
        if (reachHistory.size() > 20) reachHistory.removeFirst();
        // Windows of the last 20 values each; the max and mean are recomputed over the whole
        // window on every hit.
        maxReach = reachHistory.stream().mapToDouble(Double::doubleValue).max().orElse(0);

        angleHistory.addLast(angle);
        if (angleHistory.size() > 20) angleHistory.removeFirst();
        avgAttackAngle = angleHistory.stream().mapToDouble(Double::doubleValue).average().orElse(0);

        totalHits++;
        // The first hit sets no switch; targets A, A, B, A give two switches out of four hits, so
        // getMultiTargetRatio returns 0.5.
        if (lastTarget != null && !lastTarget.equals(targetId)) multiTargetHits++;
        lastTarget = targetId;
    }

    public double getMultiTargetRatio() {
        // Returns 0 before any hit rather than dividing by zero.
        return totalHits == 0 ? 0 : (double) multiTargetHits / totalHits;
    }

    public void registerFallDamage(boolean took, double dist) {
        // Falls under 3 blocks leave every counter unchanged. With four qualifying falls, three of
        // them damaging, the ratio is 0.75.
        if (dist >= 3.0) {
            expectedFalls++;
            if (took) actualFalls++;
            fallDamageRatio = expectedFalls > 0 ? (double) actualFalls / expectedFalls : 1.0;
        }
    }

    public void registerBlockPlace(boolean suspicious) {
        blocksPlaced++;
        if (suspicious) scaffoldSuspicious++;
        scaffoldRatio = blocksPlaced > 0 ? (double) scaffoldSuspicious / blocksPlaced : 0;
    }

    public void addViolation(String check, int weight) {
        // merge adds the weight to the check's existing total, or stores it as the first entry.
        violations.merge(check, weight, Integer::sum);
        totalViolations += weight;
    }

    public void clearViolations(String check) {
        Integer v = violations.remove(check);
        if (v != null) {
            totalViolations -= v;
            // Clamped so the total cannot go below zero.
            if (totalViolations < 0) totalViolations = 0;
        }
    }

    public int getViolations(String check) {
        return violations.getOrDefault(check, 0);
    }

    public Location predictNextPosition() {
        // Fewer than three stored positions returns the last location itself. Otherwise the step
        // between the newest two is extended once: x at 10 then 11 predicts 12.
        if (positionHistory.size() < 3) return lastLocation;
        Location[] locs = positionHistory.toArray(new Location[0]);
        int n = locs.length;
        double px = locs[n-1].getX() + (locs[n-1].getX() - locs[n-2].getX());
        double py = locs[n-1].getY() + (locs[n-1].getY() - locs[n-2].getY());
        double pz = locs[n-1].getZ() + (locs[n-1].getZ() - locs[n-2].getZ());
        return new Location(locs[n-1].getWorld(), px, py, pz);
    }

    // -----------------------------------------------------------------------
    // GETTERS / SETTERS
    // -----------------------------------------------------------------------
    public UUID    getUuid()       { return uuid; }
    public String  getName()      { return name; }
    public int     getPing()       { return ping; }
    public void    setPing(int p)  { this.ping = p; }
    public double  getCps()        { return cps; }
    public double  getCpsStdDev()  { return cpsStdDev; }
    public double  getAvgAttackAngle() { return avgAttackAngle; }
    public double  getMaxReach()   { return maxReach; }
    public double  getHorizontalSpeed() { return horizontalSpeed; }
    public double  getVerticalSpeed()   { return verticalSpeed; }
    public double  getYawDelta()       { return yawDelta; }
    public double  getPitchDelta()     { return pitchDelta; }
    public double  getFallDamageRatio(){ return fallDamageRatio; }
    public double  getTimerDeviation() { return timerDeviation; }
    public double  getScaffoldRatio()  { return scaffoldRatio; }
    public int    getAirTicks()        { return airTicks; }
    public void   setAirTicks(int t)   { this.airTicks = t; }
    public double getFallDistance()    { return fallDistance; }
    public void   setFallDistance(double d) { this.fallDistance = d; }
    public int    getWaterTicks()      { return waterTicks; }
    public void   setWaterTicks(int t) { this.waterTicks = t; }
    public int    getWallTicks()       { return wallTicks; }
    public void   setWallTicks(int t)  { this.wallTicks = t; }
    public int    getPhaseTicks()      { return phaseTicks; }
    public void   setPhaseTicks(int t) { this.phaseTicks = t; }
    public long   getLastArmorEquipTick()        { return lastArmorEquipTick; }
    public void   setLastArmorEquipTick(long t)  { this.lastArmorEquipTick = t; }
    public long   getBowDrawTick()               { return bowDrawTick; }
    public void   setBowDrawTick(long t)         { this.bowDrawTick = t; }
    public long   getLastPlaceTick()             { return lastPlaceTick; }
    public void   setLastPlaceTick(long t)       { this.lastPlaceTick = t; }
    public long   getLastBreakTick()             { return lastBreakTick; }
    public void   setLastBreakTick(long t)       { this.lastBreakTick = t; }
    public int    getBreaksThisSecond()          { return breaksThisSecond; }
    public void   setBreaksThisSecond(int b)     { this.breaksThisSecond = b; }
    public long   getBreakSecondStart()          { return breakSecondStart; }
    public void   setBreakSecondStart(long t)    { this.breakSecondStart = t; }


    public boolean isInventoryOpen()                  { return inventoryOpen; }
    public void    setInventoryOpen(boolean b)        { this.inventoryOpen = b; }
    public boolean isMovingWithInventory()            { return movingWithInventory; }
    public void    setMovingWithInventory(boolean b)  { this.movingWithInventory = b; }

    public boolean isExpectingKnockback()             { return expectingKnockback; }
    public void    setExpectingKnockback(boolean b)   { this.expectingKnockback = b; }

    public double  getLastExpectedVelX()              { return lastExpectedVelX; }
    public void    setLastExpectedVelX(double v)      { this.lastExpectedVelX = v; }
    public double  getLastExpectedVelZ()              { return lastExpectedVelZ; }
    public void    setLastExpectedVelZ(double v)      { this.lastExpectedVelZ = v; }

    public long    getJoinTime()              { return joinTime; }
    public int     getTotalViolations()       { return totalViolations; }
    public boolean isFlagged()                { return flagged; }
    public void    setFlagged(boolean b)      { this.flagged = b; }
    public boolean isWhitelisted()            { return whitelisted; }
    public void    setWhitelisted(boolean b)  { this.whitelisted = b; }
    public NeuralPrediction getLastPrediction() { return lastPrediction; }
    public void setLastPrediction(NeuralPrediction p) { this.lastPrediction = p; }
    public boolean isMarkedCheat()            { return markedCheat; }
    public void    setMarkedCheat(boolean b)  { this.markedCheat = b; }
    public boolean isMarkedLegit()            { return markedLegit; }
    public void    setMarkedLegit(boolean b)  { this.markedLegit = b; }
    public Location getLastLocation()         { return lastLocation; }
    /**
     * A read-only view that still reflects later changes to the map.
     */
    public Map<String, Integer> getAllViolations() { return Collections.unmodifiableMap(violations); }
    /**
     * The live list is returned, so callers that change it change this history.
     */
    public LinkedList<Location> getPositionHistory() { return positionHistory; }
    public double  getLastVelY()              { return lastVelY; }
    public void    setLastVelY(double v)      { this.lastVelY = v; }
    public double  getLastVelX()              { return lastVelX; }
    public void    setLastVelX(double v)      { this.lastVelX = v; }
    public double  getLastVelZ()              { return lastVelZ; }
    public void    setLastVelZ(double v)      { this.lastVelZ = v; }

    private double lastVelX = 0;
    private double lastVelZ = 0;
    public boolean isLastOnGround()           { return lastOnGround; }
    /**
     * Shifts the old value into wasOnGround before storing the new one, so one call per update
     * keeps both the current and the previous ground state.
     */
    public void    setLastOnGround(boolean b) { this.wasOnGround = lastOnGround; this.lastOnGround = b; }
    public boolean isWasOnGround()            { return wasOnGround; }
    public int     getPlacesThisSecond()      { return placesThisSecond; }
    public void    setPlacesThisSecond(int v) { this.placesThisSecond = v; }
    public long    getPlaceSecondStart()      { return placeSecondStart; }
    public void    setPlaceSecondStart(long v){ this.placeSecondStart = v; }
    public long    getLastHitTime()           { return lastHitTime; }
    public void    setLastHitTime(long v)     { this.lastHitTime = v; }
    public boolean isAwaitingKnockback()      { return awaitingKnockback; }
    public void    setAwaitingKnockback(boolean b) { this.awaitingKnockback = b; }
    public int     getNoKbStreak()            { return noKbStreak; }
    public void    setNoKbStreak(int v)       { this.noKbStreak = v; }


}
