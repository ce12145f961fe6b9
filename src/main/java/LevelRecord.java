/**
 * Plain data holder for one party in line; x and y stay 0 until setPosition is called.
 */
class LevelRecord {
    public int kind;
    public int size;
    public int orderId;
    public int[] rowCodes;
    public int x;
    public int y;

    public LevelRecord() {}

    /**
     * The array is stored as given, so later changes by the caller show through.
     */
    public LevelRecord(int size, int kind, int[] rowCodes, int orderId) {
        this.size = size;
        this.kind = kind;
        this.orderId = orderId;
        this.rowCodes = rowCodes;
    }

    public int getOrderId() { return orderId; }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() { return x; }
    public int getY() { return y; }
}
