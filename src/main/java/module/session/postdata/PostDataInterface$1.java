/*
 * Builds a table that maps a constant's position to a case number from 1 to 29. All the work runs
 * once, in the static initializer, when the class is first initialized. The table size, each
 * constant and each position are reached only through Application$BuildConfig calls keyed by
 * integer arguments, starting from the object that UserRegistrationPostData.setSource returns.
 * Each of the 29 writes is wrapped on its own, so a constant that fails with NoSuchFieldError
 * leaves its slot at zero while the other writes still happen.
 */
package module.session.postdata;

import actv8.me.tvwalletsdk.Application$BuildConfig;

/**
 * Has no constructors or methods of its own, so its behavior is the static initializer, which the
 * JVM runs at most once per class loader, the first time the class is initialized.
 */
class PostDataInterface$1 {
    /**
     * Each element holds a case number for one position, or zero when no write reached it, since a
     * new Java int array starts out all zeros.
     */
    static int[] $SwitchMap$module$session$postdata$PostDataInterface$PostDataType;

    // Fills the switch map for PostDataType through the indirect accessors in Application$BuildConfig
    static {
        // One slot per element of the Object[] that invokeMember returns for key 2098510939 with a
        // null argument. If that call returns null or something other than an Object[], the
        // .length or the cast throws, and since nothing here catches it, class initialization
        // fails with ExceptionInInitializerError.
        int[] values = new int[((Object[]) Application$BuildConfig.invokeMember(UserRegistrationPostData.setSource(""),
                2098510939, null)).length];
        // Hands the newly sized array to invoke under key -224731906. Every later block reads an
        // int[] back under that same key and writes into it, so this step must run first. It sits
        // outside any try, so a failure here also aborts initialization.
        Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                -224731906, values);
        // Looks up a constant with key 2061451926, gets its position with key -557180070 and a
        // null argument, then unboxes the Integer and stores case 1 at that index. For example, a
        // position of 0 makes slot 0 hold 1. Only NoSuchFieldError is caught: a null Integer, a
        // position outside the table or a failed cast still escapes and fails initialization.
        try {
            ((int[]) Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -224731906))[((Integer) Application$BuildConfig.invoke(Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    2061451926), -557180070, null)).intValue()] = 1;
        } catch (NoSuchFieldError e) {}
        // Case 2 for the constant reached with key -1019800156. If the lookup throws
        // NoSuchFieldError, the error is dropped, the slot keeps its earlier value and the next
        // block still runs.
        try {
            ((int[]) Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -224731906))[((Integer) Application$BuildConfig.invoke(Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -1019800156), -557180070, null)).intValue()] = 2;
        } catch (NoSuchFieldError e) {}
        // Case 3 via key -1884044133. The blocks run in source order, so if two lookups returned
        // the same position, the later case number would overwrite the earlier one at that index.
        try {
            ((int[]) Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -224731906))[((Integer) Application$BuildConfig.invoke(Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -1884044133), -557180070, null)).intValue()] = 3;
        } catch (NoSuchFieldError e) {}
        // Case 4 via key 1868697647, written the same way: look up the constant, get its position,
        // store the number.
        try {
            ((int[]) Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -224731906))[((Integer) Application$BuildConfig.invoke(Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    1868697647), -557180070, null)).intValue()] = 4;
        } catch (NoSuchFieldError e) {}
        // Case 5 via key 2062660063. Each block fetches the int[] again under key -224731906
        // rather than reusing the local variable, so every write lands wherever that lookup
        // points.
        try {
            ((int[]) Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -224731906))[((Integer) Application$BuildConfig.invoke(Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    2062660063), -557180070, null)).intValue()] = 5;
        } catch (NoSuchFieldError e) {}
        // Case 6 via key -1295880817.
        try {
            ((int[]) Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -224731906))[((Integer) Application$BuildConfig.invoke(Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -1295880817), -557180070, null)).intValue()] = 6;
        } catch (NoSuchFieldError e) {}
        // Case 7 via key -681943015. The case numbers go up by one with each block, so a block's
        // position in the sequence gives its number.
        try {
            ((int[]) Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -224731906))[((Integer) Application$BuildConfig.invoke(Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -681943015), -557180070, null)).intValue()] = 7;
        } catch (NoSuchFieldError e) {}
        // Case 8 via key -945852475.
        try {
            ((int[]) Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -224731906))[((Integer) Application$BuildConfig.invoke(Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -945852475), -557180070, null)).intValue()] = 8;
        } catch (NoSuchFieldError e) {}
        // Case 9 via key -227697038. A missing constant here leaves slot zero-valued without
        // shifting the numbers of the blocks after it.
        try {
            ((int[]) Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -224731906))[((Integer) Application$BuildConfig.invoke(Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -227697038), -557180070, null)).intValue()] = 9;
        } catch (NoSuchFieldError e) {}
        // Case 10 via key -1279735044.
        try {
            ((int[]) Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -224731906))[((Integer) Application$BuildConfig.invoke(Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -1279735044), -557180070, null)).intValue()] = 10;
        } catch (NoSuchFieldError e) {}
        // Case 11 via key -1563984963.
        try {
            ((int[]) Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -224731906))[((Integer) Application$BuildConfig.invoke(Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -1563984963), -557180070, null)).intValue()] = 11;
        } catch (NoSuchFieldError e) {}
        // Case 12 via key 1528684603. As in every block, the position comes from key -557180070
        // applied to the constant, not from the order of these blocks.
        try {
            ((int[]) Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -224731906))[((Integer) Application$BuildConfig.invoke(Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    1528684603), -557180070, null)).intValue()] = 12;
        } catch (NoSuchFieldError e) {}
        // Case 13 via key 1757003806.
        try {
            ((int[]) Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -224731906))[((Integer) Application$BuildConfig.invoke(Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    1757003806), -557180070, null)).intValue()] = 13;
        } catch (NoSuchFieldError e) {}
        // Case 14 via key -1270439266.
        try {
            ((int[]) Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -224731906))[((Integer) Application$BuildConfig.invoke(Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -1270439266), -557180070, null)).intValue()] = 14;
        } catch (NoSuchFieldError e) {}
        // Case 15 via key -484679082. If this position were, say, 3, slot 3 would read 15 after
        // initialization, unless a later block writes the same index.
        try {
            ((int[]) Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -224731906))[((Integer) Application$BuildConfig.invoke(Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -484679082), -557180070, null)).intValue()] = 15;
        } catch (NoSuchFieldError e) {}
        // Case 16 via key 1308361672.
        try {
            ((int[]) Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -224731906))[((Integer) Application$BuildConfig.invoke(Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    1308361672), -557180070, null)).intValue()] = 16;
        } catch (NoSuchFieldError e) {}
        // Case 17 via key -1706315392.
        try {
            ((int[]) Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -224731906))[((Integer) Application$BuildConfig.invoke(Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -1706315392), -557180070, null)).intValue()] = 17;
        } catch (NoSuchFieldError e) {}
        // Case 18 via key -1451020123.
        try {
            ((int[]) Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -224731906))[((Integer) Application$BuildConfig.invoke(Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -1451020123), -557180070, null)).intValue()] = 18;
        } catch (NoSuchFieldError e) {}
        // Case 19 via key 82503502.
        try {
            ((int[]) Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -224731906))[((Integer) Application$BuildConfig.invoke(Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    82503502), -557180070, null)).intValue()] = 19;
        } catch (NoSuchFieldError e) {}
        // Case 20 via key 1691392718.
        try {
            ((int[]) Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -224731906))[((Integer) Application$BuildConfig.invoke(Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    1691392718), -557180070, null)).intValue()] = 20;
        } catch (NoSuchFieldError e) {}
        // Case 21 via key -1374529984.
        try {
            ((int[]) Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -224731906))[((Integer) Application$BuildConfig.invoke(Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -1374529984), -557180070, null)).intValue()] = 21;
        } catch (NoSuchFieldError e) {}
        // Case 22 via key -812328978.
        try {
            ((int[]) Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -224731906))[((Integer) Application$BuildConfig.invoke(Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -812328978), -557180070, null)).intValue()] = 22;
        } catch (NoSuchFieldError e) {}
        // Case 23 via key 1804789679.
        try {
            ((int[]) Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -224731906))[((Integer) Application$BuildConfig.invoke(Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    1804789679), -557180070, null)).intValue()] = 23;
        } catch (NoSuchFieldError e) {}
        // Case 24 via key 45800489.
        try {
            ((int[]) Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -224731906))[((Integer) Application$BuildConfig.invoke(Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    45800489), -557180070, null)).intValue()] = 24;
        } catch (NoSuchFieldError e) {}
        // Case 25 via key -119382238.
        try {
            ((int[]) Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -224731906))[((Integer) Application$BuildConfig.invoke(Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -119382238), -557180070, null)).intValue()] = 25;
        } catch (NoSuchFieldError e) {}
        // Case 26 via key -1745857944.
        try {
            ((int[]) Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -224731906))[((Integer) Application$BuildConfig.invoke(Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -1745857944), -557180070, null)).intValue()] = 26;
        } catch (NoSuchFieldError e) {}
        // Case 27 via key 309896232.
        try {
            ((int[]) Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -224731906))[((Integer) Application$BuildConfig.invoke(Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    309896232), -557180070, null)).intValue()] = 27;
        } catch (NoSuchFieldError e) {}
        // Case 28 via key 1793100188.
        try {
            ((int[]) Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -224731906))[((Integer) Application$BuildConfig.invoke(Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    1793100188), -557180070, null)).intValue()] = 28;
        } catch (NoSuchFieldError e) {}
        // Case 29, the last and highest number, via key 787899450. The table sized earlier must
        // have a slot for every position these lookups return. Otherwise the
        // ArrayIndexOutOfBoundsException escapes the catch, and any later use of the class fails
        // with NoClassDefFoundError.
        try {
            ((int[]) Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    -224731906))[((Integer) Application$BuildConfig.invoke(Application$BuildConfig.invoke(Application$BuildConfig.invoke(UserRegistrationPostData.setSource("")),
                    787899450), -557180070, null)).intValue()] = 29;
        } catch (NoSuchFieldError e) {}
    }
}
