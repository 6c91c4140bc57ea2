package com.lorrenia.framework.smgateway.proto;

import com.google.protobuf.Internal;

/**
 * Container for Gateway enum types.
 */
public final class GatewayTypes {
  /**
   * Protocol buffers enum. Each entry carries its wire number, read back with getNumber.
   */
  public enum RoomType
      implements Internal.EnumLite {
    /**
     * <code>KTV = 0;</code>
     */
    KTV(0),
    /**
     * <code>LIVE = 1;</code>
     */
    LIVE(1),
    /**
     * <code>VOCAL = 2;</code>
     */
    VOCAL(2),
    /**
     * Never returned by forNumber. Its getNumber gives -1 here.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>KTV = 0;</code>
     */
    public static final int KTV_VALUE = 0;
    /**
     * <code>LIVE = 1;</code>
     */
    public static final int LIVE_VALUE = 1;
    /**
     * <code>VOCAL = 2;</code>
     */
    public static final int VOCAL_VALUE = 2;


    @Override
    public final int getNumber() {
      return value;
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static RoomType valueOf(int value) {
      // Same result as forNumber, including null for unknown numbers.
      return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static RoomType forNumber(int value) {
      switch (value) {
        case 0: return KTV;
        case 1: return LIVE;
        case 2: return VOCAL;
        // Unknown numbers, -1 included, give null, so callers must handle null.
        default: return null;
      }
    }

    public static Internal.EnumLiteMap<RoomType>
        internalGetValueMap() {
      return internalValueMap;
    }
    /**
     * Lets the protobuf runtime map wire numbers to entries. It delegates to forNumber, so unknown
     * numbers map to null.
     */
    private static final Internal.EnumLiteMap<
        RoomType> internalValueMap =
          new Internal.EnumLiteMap<RoomType>() {
            @Override
            public RoomType findValueByNumber(int number) {
              return RoomType.forNumber(number);
            }
          };


    private final int value;

    private RoomType(int value) {
      this.value = value;
    }
  }

  /**
   * Same layout as RoomType: wire numbers 0 to 2, with UNRECOGNIZED as -1.
   */
  public enum SyncMode
      implements Internal.EnumLite {
    /**
     * <code>INCR_SYNC = 0;</code>
     */
    INCR_SYNC(0),
    /**
     * <code>POOLLING = 1;</code>
     */
    POOLLING(1),
    /**
     * <code>HOISTING = 2;</code>
     */
    HOISTING(2),
    /**
     * Never produced by forNumber. Its getNumber returns -1.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>INCR_SYNC = 0;</code>
     */
    public static final int INCR_SYNC_VALUE = 0;
    /**
     * <code>POOLLING = 1;</code>
     */
    public static final int POOLLING_VALUE = 1;
    /**
     * <code>HOISTING = 2;</code>
     */
    public static final int HOISTING_VALUE = 2;


    @Override
    public final int getNumber() {
      return value;
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @Deprecated
    public static SyncMode valueOf(int value) {
      return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static SyncMode forNumber(int value) {
      switch (value) {
        case 0: return INCR_SYNC;
        case 1: return POOLLING;
        case 2: return HOISTING;
        // Unknown numbers, -1 included, give null rather than UNRECOGNIZED.
        default: return null;
      }
    }

    public static Internal.EnumLiteMap<SyncMode>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final Internal.EnumLiteMap<
        SyncMode> internalValueMap =
          new Internal.EnumLiteMap<SyncMode>() {
            @Override
            public SyncMode findValueByNumber(int number) {
              return SyncMode.forNumber(number);
            }
          };


    private final int value;

    private SyncMode(int value) {
      this.value = value;
    }
  }
}
