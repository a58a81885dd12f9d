package game;

import unnamed.Hero;

/**
 * Keeps the measures the achievements are judged on, and marks and rewards each one the moment
 * its target is reached. Kinds: 0 minutes played, 1 proficiency, 2 crafts, 3 highest equipment
 * level, 4 most gems set in one piece, 5 items used; 6 the hero's level and 7 the gold held are
 * read from the hero at every update.
 */
public final class StatUpdater {

    /** The best value seen of each kind. */
    public static int[] counts = new int[8];

    public static void update(Hero hero, byte kind, int value) {
        if (value > counts[kind]) counts[kind] = value;
        counts[6] = hero.stats[19];
        counts[7] = (int) Math.min(hero.gold, 1000000);
        for (int i = 0; i < Achievements.completed.length; i++) {
            if (Achievements.completed[i] || counts[Achievements.KINDS[i]] < Achievements.TARGETS[i]) continue;
            Achievements.completed[i] = true;
            if (Achievements.POINTS[i]) hero.stats[36] += Achievements.REWARDS[i];
            else hero.addGold(Achievements.REWARDS[i]);
        }
    }
}
