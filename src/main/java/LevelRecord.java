/**
 * Plain data holder for one level; stars and score stay 0 until setRating is called.
 */
class LevelRecord {
    public int world;
    public int level;
    public int cost;
    public int[] itemIds;
    public int stars;
    public int score;

    public LevelRecord() {}

    /**
     * The array is stored as given, so later changes by the caller show through.
     */
    public LevelRecord(int level, int world, int[] itemIds, int cost) {
        this.level = level;
        this.world = world;
        this.cost = cost;
        this.itemIds = itemIds;
    }

    public int getCost() { return cost; }

    public void setRating(int stars, int score) {
        this.stars = stars;
        this.score = score;
    }

    public int getStars() { return stars; }
    public int getScore() { return score; }
}
