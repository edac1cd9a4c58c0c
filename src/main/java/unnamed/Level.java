/*
 * Builds the playing field for one level from a section of /map.dat and answers per-cell questions
 * about it during play. loadLevel reads the section in a fixed order: sizes, tile set and tile
 * kinds, three byte grids, run-length decor, a name, section offsets, routes and entity records.
 * It then derives border blocking and wall-push vectors, loads the shared graphics and reorders
 * the object list. Positions are 16.16 fixed point with 600 units per cell (39321600), measured
 * from the map centre through centerOffsetX and centerOffsetY. All state is static, so each load
 * replaces the previous level's grids, and groundHeight leaves currentKind and currentTileFlags
 * behind for its caller.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Level {
    private static int mapWidth;
    private static int mapHeight;
    /**
     * Permutation used by remapTile: values 0 to 3 map to themselves and 4 to 7 come out reversed,
     * e.g. 4 gives 7.
     */
    private static final int[] remapTable;
    /**
     * remapTile only remaps values found here; the two groups together hold each of 0 to 7 once.
     */
    private static int[][] tileGroups;
    /**
     * Sprite id per decor object type for types other than 0 and 7, indexed by the type, so it
     * covers types 0 to 12.
     */
    private static final short[] defaultSpriteIds;
    /**
     * Flag masks OR'd around a spawner, picked by its parameter divided by 45.
     */
    private static final int[] shadowFlags;
    /**
     * Tile-set images loaded by loadSprites; a tile id indexes both this and tileKinds.
     */
    private static Image[] tileImages;
    /**
     * Kind byte per tile id, read right after the tile set; kinds 2 and 7 make a cell blocked, and
     * groundHeight switches on the kind.
     */
    private static byte[] tileKinds;

    /**
     * Default until readHeader overwrites it, and viewTilesY, from the level header.
     */
    public static int viewTilesX = 16;

    public static int viewTilesY = 16;
    public static int finished;
    public static int spareC;
    public static int spareD;
    public static int spareE;
    public static int spareF;
    public static int spareG;
    public static int spareH;
    public static int spareI;
    public static int spareJ;
    public static int spareK;

    /**
     * Kind of the cell last probed by groundHeight, or 17 when the probe fell off the map.
     */
    public static int currentKind;

    /**
     * rows - 1 cells in fixed-point units; the upper bound for in-map positions.
     */
    private static int worldWidthUnits;

    private static int worldHeightUnits;

    /**
     * Half the world width; adding it turns a centre-relative position into one measured from the
     * map's corner.
     */
    public static int centerOffsetX;

    public static int centerOffsetY;
    /**
     * The corner GameUtils.compareByDistance measures from: past every level's far corner, so the
     * depth sort puts larger x + y in front.
     */
    public static int center = 1 << 29;
    public static boolean restarted;
    // What GameScreen.paint draws: the view in level pixels, its tile range and the cell at hand;
    // originX and originY are the screen's half size.
    public static int viewX, viewY, viewW, viewH, originX, originY;
    public static int firstCol, firstRow, lastCol, lastRow, row, col, colX, rowY;
    private static int progress;
    /**
     * Ints read after the level name, their count given by a leading short.
     */
    public static int[] sectionOffsets;
    /**
     * Pixel size of one cell; loadLevel divides a cell by it, so a value of 0 makes the load fail.
     */
    public static int tileSize;
    public static int viewHeightPx;
    public static int viewWidthPx;

    public static int halfHeight;

    public static int halfWidth;
    /**
     * After loadLevel, the number of Walker objects, which fill the first spriteCount slots of
     * objects.
     */
    public static int spriteCount;
    /**
     * Flags of the cell last probed by groundHeight; Spinner copies them into its facing.
     */
    public static int currentTileFlags;

    /**
     * Grids are indexed [row][column]: tileIds.length is the row count and tileIds[0].length the
     * column count.
     */
    public static byte[][] tileIds;
    public static byte[][] tileTypeIds;

    /**
     * Per-cell push in fixed-point units away from neighbouring blocked cells, in steps of 50 <<
     * 16, built once per load.
     */
    public static int[][] wallPushX;
    public static int[][] wallPushY;
    /**
     * Per-cell flag bits; 0x40 marks a blocked cell, and the map's flag byte arrives shifted left
     * by 2.
     */
    public static short[][] tileFlags;
    /**
     * Shared graphics from /gfx.dat, one slot per LevelData.frameOffsets entry, loaded once and
     * kept across levels.
     */
    public static Image[] levelImages;
    /**
     * Everything loadLevel places, decor Particles and entities alike; emptied at the start of
     * each load.
     */
    public static Vector objects;
    public static Image[][] tileImageGrid;

    /**
     * Returns remapTable[value] when the value is in tileGroups and 0 otherwise, so values outside
     * 0 to 7 never index remapTable; e.g. 5 gives 6.
     */
    private static byte remapTile(short paramShort) {
        for (int j = 0; j < tileGroups.length; j++) {
            for (int k = 0; k < (tileGroups[j]).length; k++) {
                if (tileGroups[j][k] == paramShort) {
                    return (byte)remapTable[paramShort];
                }
            }
        }
        return 0;
    }

    /**
     * Returns false on any read or parse error, in which case whatever was read before the failure
     * stays in the static fields.
     */
    public static boolean loadLevel(final int n, final int heightPx, final int widthPx) {
        try {
            final Vec3 vec3 = new Vec3();
            // A null stream from a failed open makes the first read throw, and the outer catch
            // turns that into false.
            final DataInputStream openMapSection = openMapSection(n);
            // Discards the length prefix of the section that openMapSection stopped in front of.
            openMapSection.readShort();
            final short mapHeight = openMapSection.readShort();
            final short mapWidth = openMapSection.readShort();
            final short tileSize = openMapSection.readShort();
            Level.viewHeightPx = heightPx;
            Level.viewWidthPx = widthPx;
            Level.halfHeight = heightPx / 2;
            Level.halfWidth = widthPx / 2;
            // Called with (screenWidth, screenHeight).
            Level.viewW = heightPx;
            Level.viewH = widthPx;
            Level.originX = Level.halfHeight;
            Level.originY = Level.halfWidth;
            Level.mapWidth = mapWidth;
            Level.mapHeight = mapHeight;
            Level.tileSize = tileSize;
            // Needs mapWidth and mapHeight set just above; the grids come back zeroed.
            allocateGrids();
            // Spans rows - 1 cells, e.g. 20 rows give 19 * 600 << 16; the row count must stay at
            // or below 55 for this to fit in an int.
            Level.worldWidthUnits = (tileIds.length - 1) * 600 << 16;
            Level.worldHeightUnits = (tileIds[0].length - 1) * 600 << 16;
            Level.centerOffsetX = Level.worldWidthUnits / 2;
            Level.centerOffsetY = Level.worldHeightUnits / 2;
            Level.progress = 6;
            // Must run before the grid reads, since it loads tileImages and tileKinds, which the
            // tile loop and isBlocked index.
            if (!readHeader(openMapSection)) {
                return false;
            }
            objects.removeAllElements();
            try {
                for (int i = 0; i < tileIds.length; i++) {
                    for (int j = 0; j < tileIds[0].length; j++) {
                        // The byte is signed, so an id of 128 or more indexes tileImages with a
                        // negative value and throws, and the inner catch returns false.
                        final byte tile = openMapSection.readByte();
                        tileIds[i][j] = tile;
                        tileImageGrid[i][j] = tileImages[tile];
                    }
                }
                for (int k = 0; k < tileIds.length; k++) {
                    for (int l = 0; l < tileIds[0].length; l++) {
                        // Only the low three bits of each type byte are kept before remapping.
                        tileTypeIds[k][l] = remapTile((short)(openMapSection.readByte() & 0x7));
                    }
                }
                for (int n2 = 0; n2 < tileIds.length; n2++) {
                    for (int n3 = 0; n3 < tileIds[0].length; n3++) {
                        setBlocked(n3, n2, false);
                        // Shifting left by 2 turns the byte's bit 0x10 into the blocked bit 0x40.
                        setTileFlags(n3, n2, openMapSection.readByte() << 2);
                        Level.progress += 3;
                    }
                }
                // Objects are run-length encoded: each entry is followed by the number of empty cells to skip.
                int n4 = openMapSection.readByte() & 0xFF;
                for (int n5 = 0; n5 < tileIds.length; n5++) {
                    for (int n6 = 0; n6 < tileIds[0].length; n6++) {
                        // n4 counts cells still to skip; the first count comes before any entry.
                        if (n4 > 0) {
                            n4--;
                        }
                        else {
                            final int n7 = openMapSection.readByte() & 0xFF;
                            // No skip count follows an entry in the last cell, as nothing remains
                            // to skip.
                            if (n5 != tileIds.length - 1 || n6 != tileIds[0].length - 1) {
                                n4 = (openMapSection.readByte() & 0xFF);
                            }
                            // The low five bits minus one give the type, so 0 is an empty entry
                            // (-1) that places nothing; the top three bits, remapped, pick a
                            // variant. Example: 0x61 gives type 0 and variant remapTile(3) = 3.
                            final byte objectType = (byte)((n7 & 0x1F) - 1);
                            final byte remapTile2 = remapTile((short)(n7 >> 5));
                            if (objectType > -1) {
                                // Corner of the cell in centre-relative units.
                                vec3.setXY(n6 * 39321600 - Level.centerOffsetX, n5 * 39321600 - Level.centerOffsetY);
                                switch (objectType) {
                                    case 0: {
                                        // Type 0 adds five Particles with consecutive ids starting
                                        // at 4, or at 14, 19 or 9 for variants 3, 5 and 6, placed
                                        // one cell toward lower y; with 0x61 that is ids 14 to 18.
                                        int n9 = 4;
                                        switch (remapTile2) {
                                            case 3: {
                                                n9 = 14;
                                                break;
                                            }
                                            case 5: {
                                                n9 = 19;
                                                break;
                                            }
                                            case 6: {
                                                n9 = 9;
                                                break;
                                            }
                                        }
                                        vec3.y -= 39321600;
                                        for (int n10 = 0; n10 < 5; n10++) {
                                            Level.objects.addElement(new Particle(vec3, n9++));
                                        }
                                        break;
                                    }
                                    case 7: {
                                        // Type 7 adds ids 29 to 32 plus 141, all at the cell's
                                        // corner.
                                        for (int n12 = 29; n12 < 33; n12++) {
                                            Level.objects.addElement(new Particle(vec3, n12));
                                        }
                                        Level.objects.addElement(new Particle(vec3, 141));
                                        break;
                                    }
                                    default: {
                                        // Types 13 and up fall outside defaultSpriteIds and throw,
                                        // so the load returns false.
                                        Level.objects.addElement(new Particle(vec3, Level.defaultSpriteIds[objectType]));
                                        break;
                                    }
                                }
                            }
                            ++Level.progress;
                        }
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            // Blocks the outermost ring of cells whatever the map said, so every edge cell counts
            // as a wall.
            for (int n13 = 0; n13 < tileIds.length; n13++) {
                setBlocked(0, n13, true);
                setBlocked(tileIds[0].length - 1, n13, true);
            }
            for (int n14 = 0; n14 < tileIds[0].length; n14++) {
                setBlocked(n14, 0, true);
                setBlocked(n14, tileIds.length - 1, true);
            }
            for (int n15 = 0; n15 < tileIds.length - 1; n15++) {
                for (int n16 = 0; n16 < tileIds[0].length - 1; n16++) {
                    if (isBlocked(n16, n15) && !isBlocked(n16, n15 + 1)) {
                        // Adds 3276800 (50 << 16) to the neighbour; each pass pushes open cells next
                        // to a blocked cell away from it.
                        wallPushY[n15 + 1][n16] += 3276800;
                    }
                    if (isBlocked(n16, n15) && !isBlocked(n16 + 1, n15)) {
                        wallPushX[n15][n16 + 1] += 3276800;
                    }
                }
            }
            // Mirrors the first pass: open cells above or left of a blocked cell are pushed up or
            // left, and starting at 1 keeps row - 1 and column - 1 in range. A cell with walls
            // both above and below ends at 0 on Y.
            for (int n17 = 1; n17 < tileIds.length; n17++) {
                for (int n18 = 1; n18 < tileIds[0].length; n18++) {
                    if (isBlocked(n18, n17) && !isBlocked(n18, n17 - 1)) {
                        wallPushY[n17 - 1][n18] -= 3276800;
                    }
                    if (isBlocked(n18, n17) && !isBlocked(n18 - 1, n17)) {
                        wallPushX[n17][n18 - 1] -= 3276800;
                    }
                }
            }
            // Diagonal passes: an open cell diagonal to a blocked cell, whose two cells shared
            // with it are also open, is pushed away on both axes; this pass covers the down-right
            // diagonal, the next three the up-right, down-left and up-left ones.
            for (int n19 = 0; n19 < tileIds.length - 1; n19++) {
                for (int n20 = 0; n20 < tileIds[0].length - 1; n20++) {
                    if (isBlocked(n20, n19) && !isBlocked(n20, n19 + 1) && !isBlocked(n20 + 1, n19 + 1) && !isBlocked(n20 + 1, n19)) {
                        wallPushX[n19 + 1][n20 + 1] += 3276800;
                        wallPushY[n19 + 1][n20 + 1] += 3276800;
                    }
                }
            }
            for (int n21 = 1; n21 < tileIds.length - 1; n21++) {
                for (int n22 = 0; n22 < tileIds[0].length - 1; n22++) {
                    if (isBlocked(n22, n21) && !isBlocked(n22, n21 - 1) && !isBlocked(n22 + 1, n21 - 1) && !isBlocked(n22 + 1, n21)) {
                        wallPushX[n21 - 1][n22 + 1] += 3276800;
                        wallPushY[n21 - 1][n22 + 1] -= 3276800;
                    }
                }
            }
            for (int n23 = 0; n23 < tileIds.length - 1; n23++) {
                for (int n24 = 1; n24 < tileIds[0].length - 1; n24++) {
                    if (isBlocked(n24, n23) && !isBlocked(n24, n23 + 1) && !isBlocked(n24 - 1, n23 + 1) && !isBlocked(n24 - 1, n23)) {
                        wallPushX[n23 + 1][n24 - 1] -= 3276800;
                        wallPushY[n23 + 1][n24 - 1] += 3276800;
                    }
                }
            }
            for (int n25 = 1; n25 < tileIds.length - 1; n25++) {
                for (int n26 = 1; n26 < tileIds[0].length - 1; n26++) {
                    if (isBlocked(n26, n25) && !isBlocked(n26, n25 - 1) && !isBlocked(n26 - 1, n25 - 1) && !isBlocked(n26 - 1, n25)) {
                        wallPushX[n25 - 1][n26 - 1] -= 3276800;
                        wallPushY[n25 - 1][n26 - 1] -= 3276800;
                    }
                }
            }
            // The level name is read and discarded.
            if (!skipName(openMapSection)) {
                return false;
            }
            final int[] sectionOffsets = new int[openMapSection.readShort()];
            for (int n27 = 0; n27 < sectionOffsets.length; n27++) {
                sectionOffsets[n27] = openMapSection.readInt();
            }
            Level.sectionOffsets = sectionOffsets;
            // Routes are numbered by their order here, and entity records refer to them by that
            // index.
            final short short1 = openMapSection.readShort();
            final ObjectList list = new ObjectList();
            for (int n28 = 0; n28 < short1; n28++) {
                final Route levelLoader = new Route();
                if (!levelLoader.load(openMapSection)) {
                    return false;
                }
                list.add(levelLoader);
            }
            final short short2 = openMapSection.readShort();
            for (int n29 = 0; n29 < short2; n29++) {
                // Each record holds a type byte, a parameter short, a route index short (negative
                // for none), then x and y shorts in whole units.
                final byte byte2 = openMapSection.readByte();
                final short short3 = openMapSection.readShort();
                final short short4 = openMapSection.readShort();
                final int n30 = openMapSection.readShort() * 65536;
                // The file's y runs the other way: it is negated and moved by one cell.
                final int n31 = -(openMapSection.readShort() * 65536) + 39321600;
                // Cell holding the point; the long shift keeps the 16.16 division from
                // overflowing, e.g. a point 1.5 cells in gives 98304, then 1.
                final int cellX = (int)(((long)(n30 + Level.centerOffsetX) << 16) / 39321600L) >> 16;
                final int cellY = (int)(((long)(n31 + Level.centerOffsetY) << 16) / 39321600L) >> 16;
                final Vec3 vec4 = new Vec3(n30, n31, 1);
                Route loader = null;
                if (short4 > -1) {
                    loader = (Route)list.get(short4);
                }
                // Unknown types place nothing, but their record has been fully read.
                switch (byte2) {
                    case 13: {
                        GameScreen2.endLoader = loader;
                        break;
                    }
                    case 11: {
                        vec4.y -= 39321600;
                        final Emitter emitter = new Emitter(vec4);
                        GameScreen2.entities.add(emitter);
                        Level.objects.addElement(emitter);
                        break;
                    }
                    case 0: {
                        final Mine mine = new Mine(vec4);
                        GameScreen2.entities.add(mine);
                        // A mine blocks the four cells two steps diagonally from it; setBlocked
                        // ignores any that are off the map.
                        setBlocked(cellX - 2, cellY - 2, true);
                        setBlocked(cellX + 2, cellY - 2, true);
                        setBlocked(cellX - 2, cellY + 2, true);
                        setBlocked(cellX + 2, cellY + 2, true);
                        mine.age = short3;
                        Level.objects.addElement(mine);
                        break;
                    }
                    case 2: {
                        final Spawner spawner = new Spawner(vec4);
                        GameScreen2.entities.add(spawner);
                        spawner.phase = short3 << 16;
                        // The parameter divided by 45 picks one of eight masks, so it must lie in
                        // 0 to 359; the mask is OR'd into the 3x3 block of cells around the
                        // spawner.
                        final int n36 = Level.shadowFlags[short3 / 45];
                        for (int n37 = -1; n37 < 2; n37++) {
                            for (int n38 = -1; n38 < 2; n38++) {
                                setTileFlags(cellX + n37, cellY + n38, n36);
                            }
                        }
                        Level.objects.addElement(spawner);
                        break;
                    }
                    case 9: {
                        // Types 9 and 8 both make a Hunter, passing 8 or 4 to it, and hand it the
                        // route as its target.
                        final Hunter hunter = new Hunter(8, vec4);
                        GameScreen2.entities.add(hunter);
                        hunter.target = loader;
                        Level.objects.addElement(hunter);
                        break;
                    }
                    case 8: {
                        final Hunter hunter = new Hunter(4, vec4);
                        GameScreen2.entities.add(hunter);
                        hunter.target = loader;
                        Level.objects.addElement(hunter);
                        break;
                    }
                    case 4: {
                        // Types 4 and 5 make levers in mode 1 and mode 2; Lever.attach shows which
                        // flag each mode watches.
                        final Lever lever = GameScreen2.createLever(vec4, 1);
                        lever.target = loader;
                        Level.objects.addElement(lever);
                        break;
                    }
                    case 5: {
                        final Lever lever = GameScreen2.createLever(vec4, 2);
                        lever.target = loader;
                        Level.objects.addElement(lever);
                        break;
                    }
                    case 10: {
                        // Only one Spinner is kept in the entity list: a later type-10 record
                        // replaces the earlier one there, though the earlier one stays in objects.
                        if (GameScreen2.activeSpinner != null) {
                            GameScreen2.entities.remove(GameScreen2.activeSpinner);
                            GameScreen2.activeSpinner = null;
                        }
                        GameScreen2.activeSpinner = new Spinner(vec4);
                        GameScreen2.entities.add(GameScreen2.activeSpinner);
                        Level.objects.addElement(GameScreen2.activeSpinner);
                        break;
                    }
                    case 1: {
                        final Tower tower = new Tower(vec4);
                        GameScreen2.entities.add(tower);
                        tower.target = loader;
                        Level.objects.addElement(tower);
                        break;
                    }
                    case 12: {
                        // Types 12 and 13 place nothing and only hand their routes to GameScreen2.
                        GameScreen2.levelLoader = loader;
                        break;
                    }
                    case 3: {
                        final Walker walker = new Walker(vec4, short3);
                        GameScreen2.entities.add(walker);
                        walker.path = loader;
                        Level.objects.addElement(walker);
                        break;
                    }
                }
            }
            openMapSection.close();
            // Graphics load after the map stream is closed; failing here fails the whole load.
            if (!loadLevelImages()) {
                return false;
            }
            // With a tileSize of 24 this is 1638400 (25 << 16) units per pixel; a tileSize of 0
            // throws and returns false.
            final int unitsPerPixel = 39321600 / Level.tileSize;
            for (int n41 = 0; n41 < Level.objects.size(); n41++) {
                final Object element = Level.objects.elementAt(n41);
                if (element instanceof Particle) {
                    final Particle particle = (Particle)element;
                    // Shifts each Particle by its frame's pixel offsets, entries 0 plus 2 on x and
                    // 1 plus 3 on y, converted to units.
                    particle.offset((LevelData.frameOffsets[particle.slot][0] + LevelData.frameOffsets[particle.slot][2]) * unitsPerPixel, (LevelData.frameOffsets[particle.slot][1] + LevelData.frameOffsets[particle.slot][3]) * unitsPerPixel);
                }
            }
            Level.spriteCount = 0;
            // Moves each Walker to the front; after a move the element at n42 is one already
            // checked, so each element is visited once and the Walkers end up in reverse order.
            for (int n42 = 0; n42 < Level.objects.size(); n42++) {
                if (Level.objects.elementAt(n42) instanceof Walker) {
                    final Object element2 = Level.objects.elementAt(n42);
                    Level.objects.removeElementAt(n42);
                    Level.objects.insertElementAt(element2, 0);
                    Level.spriteCount++;
                }
            }
            return true;
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
            return false;
        }
    }

    public static void clearAll() {
        objects.removeAllElements();
    }

    /**
     * Sets level i (or a negative mode) and goes to the play screen.
     */
    public static void start(final int i) {
        GameScreen.setMode(i);
        Screen.currentScreen = GameScreen2.gameScreen;
    }

    public static void resume() {
        GameScreen.closeDialog();
    }

    /**
     * Loads only while the first slot is empty, so later levels reuse the images. Each image is
     * preceded by a short, a negative one ends the list early, and at most frameOffsets.length
     * images are read.
     */
    private static boolean loadLevelImages() {
        try {
            if (Level.levelImages[0] == null) {
                final DataInputStream resourceStream = GameUtils.openResource("/gfx.dat");
                int n = 0;
                do {
                    if (resourceStream.readShort() < 0) {
                        resourceStream.close();
                        return true;
                    }
                    final byte[] pngBytes = GameUtils.readPngBytes(resourceStream, false);
                    Level.levelImages[n] = Image.createImage(pngBytes, 0, pngBytes.length);
                    n++;
                } while (n < LevelData.frameOffsets.length);
                resourceStream.close();
            }
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Each section begins with an unsigned short length; skipping n + 1 of them leaves the stream
     * at the length prefix of section n + 1, so section 0 is never a level. Returns null on
     * failure.
     */
    private static DataInputStream openMapSection(final int n) {
        try {
            final DataInputStream resourceStream = GameUtils.openResource("/map.dat");
            for (int n2 = 0; n2 < n + 1; n2++) {
                resourceStream.skipBytes(resourceStream.readUnsignedShort());
            }
            return resourceStream;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * A cell is blocked when flag 0x40 is set or its tile is of kind 2 or 7; x is the column and y
     * the row, with no bounds check.
     */
    private static boolean isBlocked(final int x, final int y) {
        return (Level.tileFlags[y][x] & 0x40) != 0x0 || Level.tileKinds[Level.tileIds[y][x]] == 2 || Level.tileKinds[Level.tileIds[y][x]] == 7;
    }

    /**
     * Takes a centre-relative position and returns its z plus a lift for the cell's kind: 50 for
     * kinds 2 and 9, minus slopeSpeed for 4, plus slopeSpeed for 7 and 10, and 0 otherwise. The
     * position is first clamped to the map less one cell, and a clamped coordinate of 0, at or
     * past the low edge on either axis, returns 0 and sets currentKind to 17. Example: x = 100 -
     * centerOffsetX gives px 100 and tileX 0.
     */
    public static int groundHeight(final int[] pos) {
        final int px = Math.max(0, Math.min(Level.worldWidthUnits - 39321600, pos[0] + Level.centerOffsetX));
        final int py = Math.max(0, Math.min(Level.worldHeightUnits - 39321600, pos[1] + Level.centerOffsetY));
        if (px > 0 && py > 0 && px < Level.worldWidthUnits && py < Level.worldHeightUnits) {
            final int tileX = (int)(((long)px << 16) / 39321600L) >> 16;
            final int tileY = (int)(((long)py << 16) / 39321600L) >> 16;
            int lift = 0;
            Level.currentKind = Level.tileKinds[Level.tileIds[tileY][tileX]];
            Level.currentTileFlags = Level.tileFlags[tileY][tileX];
            switch (Level.currentKind) {
                case 2: {
                    lift = 50;
                    break;
                }
                case 4: {
                    lift = -GameScreen2.slopeSpeed;
                    break;
                }
                case 10:
                case 7: {
                    lift = GameScreen2.slopeSpeed;
                    break;
                }
                case 9: {
                    lift = 50;
                    break;
                }
            }
            return pos[2] + lift;
        }
        Level.currentKind = 17;
        return 0;
    }

    /**
     * Reads the tile set named in the header: a short count, then each image as an int length
     * followed by that many bytes.
     */
    private static boolean loadSprites(final String value) {
        try {
            final DataInputStream resourceStream = GameUtils.openResource("/" + value);
            final short short1 = resourceStream.readShort();
            Level.tileImages = new Image[short1];
            for (int i = 0; i < short1; i++) {
                final byte[] array = new byte[resourceStream.readInt()];
                resourceStream.readFully(array);
                Level.tileImages[i] = Image.createImage(array, 0, array.length);
            }
            resourceStream.close();
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Reads the tile-set name as length-prefixed chars and loads it, then reads viewTilesX and
     * viewTilesY and one kind byte per tile image.
     */
    private static boolean readHeader(final DataInputStream dataInputStream) {
        try {
            String s = "";
            final short short1 = dataInputStream.readShort();
            Level.progress += 2;
            for (int i = 0; i < short1; i++) {
                s += String.valueOf(dataInputStream.readChar());
                Level.progress += 2;
            }
            if (!loadSprites(s)) {
                return false;
            }
            final short short2 = dataInputStream.readShort();
            final short short3 = dataInputStream.readShort();
            // Sized from the tile set just loaded, so kinds and images always match in count.
            Level.tileKinds = new byte[Level.tileImages.length];
            Level.viewTilesY = short3;
            Level.viewTilesX = short2;
            Level.progress += 4;
            return readTileKinds(dataInputStream);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    private static boolean readTileKinds(final DataInputStream dataInputStream) {
        try {
            for (int i = 0; i < Level.tileKinds.length; i++) {
                Level.tileKinds[i] = dataInputStream.readByte();
                ++Level.progress;
            }
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Consumes a short length and that many chars.
     */
    private static boolean skipName(final DataInputStream dataInputStream) {
        try {
            final short short1 = dataInputStream.readShort();
            Level.progress += 2;
            for (int i = 0; i < short1; i++) {
                dataInputStream.readChar();
                Level.progress += 2;
            }
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Takes centre-relative units; any point at or past the map's edge counts as flagged, and
     * inside it tests bit 0x40 of the cell.
     */
    public static boolean isFlaggedAt(final int n, final int n2) {
        final int n3 = n + Level.centerOffsetX;
        final int n4 = n2 + Level.centerOffsetY;
        boolean b = true;
        if (n3 > 0 && n4 > 0 && n3 < Level.worldWidthUnits && n4 < Level.worldHeightUnits) {
            final int n5 = (int)(((long)n3 << 16) / 39321600L) >> 16;
            final int n6 = (int)(((long)n4 << 16) / 39321600L) >> 16;
            b = ((Level.tileFlags[n6][n5] & 0x40) != 0x0);
        }
        return b;
    }

    /**
     * The same bit test by column and row, without bounds checks.
     */
    public static boolean hasFlag(final int n, final int n2) {
        return (Level.tileFlags[n2][n] & 0x40) != 0x0;
    }

    /**
     * Replaces every grid with a zeroed one whose first index is the row.
     */
    public static void allocateGrids() {
        Level.tileImageGrid = new Image[Level.mapWidth][Level.mapHeight];
        Level.tileIds = new byte[Level.mapWidth][Level.mapHeight];
        Level.tileTypeIds = new byte[Level.mapWidth][Level.mapHeight];
        Level.wallPushX = new int[Level.mapWidth][Level.mapHeight];
        Level.wallPushY = new int[Level.mapWidth][Level.mapHeight];
        Level.tileFlags = new short[Level.mapWidth][Level.mapHeight];
    }

    /**
     * Integer division truncates toward zero, so a point one unit before the map's edge still
     * gives column 0.
     */
    public static int toTileX(final int n) {
        return (n + Level.centerOffsetX) / 39321600;
    }

    public static int toTileY(final int n) {
        return (n + Level.centerOffsetY) / 39321600;
    }

    /**
     * Returns 0 for cells off the map.
     */
    public static int getTileFlags(final int n, final int n2) {
        if (n >= 0 && n < Level.tileIds[0].length && n2 >= 0 && n2 < Level.tileIds.length) {
            return Level.tileFlags[n2][n];
        }
        return 0;
    }

    /**
     * ORs bits in and ignores cells off the map, so callers can mark neighbours without checks.
     */
    public static void setTileFlags(final int n, final int n2, final int n3) {
        if (n >= 0 && n < Level.tileIds[0].length && n2 >= 0 && n2 < Level.tileIds.length) {
            final short[] array = Level.tileFlags[n2];
            array[n] |= (short)n3;
        }
    }

    /**
     * Clears the given bits; cells off the map are ignored.
     */
    public static void clearTileFlags(final int n, final int n2, final int n3) {
        if (n >= 0 && n < Level.tileIds[0].length && n2 >= 0 && n2 < Level.tileIds.length) {
            final short[] array = Level.tileFlags[n2];
            array[n] &= (short)~n3;
        }
    }

    /**
     * Sets or clears bit 0x40, the bit that isBlocked, isFlaggedAt and hasFlag test.
     */
    public static void setBlocked(final int n, final int n2, final boolean b) {
        if (b) {
            setTileFlags(n, n2, 64);
        }
        else {
            clearTileFlags(n, n2, 64);
        }
    }

    static {
        remapTable = new int[] { 0, 1, 2, 3, 7, 6, 5, 4 };
        tileGroups = new int[][] { { 0, 5, 3, 6 }, { 2, 7, 1, 4 } };
        defaultSpriteIds = new short[] { 0, 24, 140, 140, 26, 27, 0, 0, 33, 0, 1, 2, 3 };
        shadowFlags = new int[] { 1024, 3072, 2048, 2560, 512, 4608, 4096, 5120 };
        Level.tileImages = new Image[0];
        Level.currentKind = 0;
        // One slot per frame offset entry, filled by loadLevelImages.
        levelImages = new Image[LevelData.frameOffsets.length];
        objects = new Vector();
    }
}
