/*
 * Indexes migration steps by start version and then end version, and builds the chain that leads
 * from one schema version to another. addMigrations fills the two-level SparseArray.
 * getMigrationPath walks it greedily, at each version taking the farthest step that does not
 * overshoot the target, and returns null when the walk gets stuck.
 */
package cn.edu.garmero.wordsnet_d.migration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.edu.garmero.wordsnet_d.database.migration.BaseMigration;
import cn.edu.garmero.wordsnet_d.util.Logger;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MigrationRegistry {
    /**
     * The outer key is the start version and the inner key is the end version. SparseArray keeps
     * its keys sorted, which findPath relies on when it scans from one end.
     */
    private final SparseArray<SparseArray<BaseMigration>> migrationsByFrom = new SparseArray<>();

    private void addMigration(BaseMigration migration) {
        int from = migration.getStartVersion();
        int to = migration.getEndVersion();
        SparseArray<BaseMigration> migrationsByTo = migrationsByFrom.get(from);
        if (migrationsByTo == null) {
            migrationsByTo = new SparseArray<>();
            migrationsByFrom.put(from, migrationsByTo);
        }
        BaseMigration existing = migrationsByTo.get(to);
        if (existing != null) {
            Logger.logTrace("Overriding migration " + existing + " with " + migration);
        }
        // When the key is not above the largest stored key, append falls back to put, so a
        // duplicate end version replaces the earlier step.
        migrationsByTo.append(to, migration);
    }

    @Nullable
    public List<BaseMigration> getMigrationPath(int start, int end) {
        // This returns an empty list rather than null, so callers can tell "nothing to do" apart
        // from "no path".
        if (start == end) {
            return Collections.emptyList();
        }
        boolean upgrade = end > start;
        return findPath(new ArrayList<BaseMigration>(), upgrade, start, end);
    }

    @Nullable
    private List<BaseMigration> findPath(List<BaseMigration> migrationPath,
                                         boolean upgrade, int start, int end) {
        // Upgrades scan the sorted end versions from the highest index down, and downgrades scan
        // from index 0 up.
        final int step = upgrade ? -1 : 1;
        int currentVersion = start;
        while (upgrade ? currentVersion < end : currentVersion > end) {
            SparseArray<BaseMigration> next = migrationsByFrom.get(currentVersion);
            // A version with no outgoing steps ends the search with null, even if a shorter step
            // taken earlier would have avoided it, because the walk never backtracks.
            if (next == null) {
                return null;
            }
            // 升级时从最高的目标版本开始找，降级时从最低的目标版本开始找
            int firstIndex;
            int lastIndex;
            if (upgrade) {
                firstIndex = next.size() - 1;
                lastIndex = -1;
            } else {
                firstIndex = 0;
                lastIndex = next.size();
            }
            boolean found = false;
            // Example: at version 31 with steps to 32 and 35 and an end of 34, the scan sees 35
            // first, rejects it for overshooting, then takes 32.
            for (int i = firstIndex; i != lastIndex; i += step) {
                int targetVersion = next.keyAt(i);
                boolean shouldAdd;
                if (upgrade) {
                    // The lower bound rejects steps that go backward or stay put; without it,
                    // currentVersion might never move and the loop would not end.
                    shouldAdd = targetVersion <= end && targetVersion > currentVersion;
                } else {
                    shouldAdd = targetVersion >= end && targetVersion < currentVersion;
                }
                if (shouldAdd) {
                    migrationPath.add(next.valueAt(i));
                    currentVersion = targetVersion;
                    found = true;
                    break;
                }
            }
            if (!found) {
                return null;
            }
        }
        // The steps are listed in the order they must run.
        return migrationPath;
    }

    public void addMigrations(@NonNull BaseMigration... migrations) {
        for (BaseMigration migration : migrations) {
            addMigration(migration);
        }
    }
}
