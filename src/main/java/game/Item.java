/*
 * Represents one inventory item of three kinds (type 0 equipment, 1 gem, 2 misc) and looks up its
 * texts, prices, slots and data in the Startup tables by type and index. state holds the type,
 * index, key, level and level cap. stats, gems and effectValues belong to each instance. Equipment
 * gains stats from its level and from gems in its four sockets: setGem fills a socket, and recalc,
 * also run by upgrade, rebuilds effects and stats from the base values, the level bonus and the
 * gem totals. Effects are parsed from item text, where each known effect name is followed by three
 * 3-digit numbers.
 */
package game;

import unnamed.Startup;

public final class Item
{
    public short[] state = new short[6];
    // 0 loại: trang bị || 1 loại: ngọc ||2 loại: TU Si 
    // 1 index loại 
    // 2 rank
    // 3 key
    // 4 cấp
    // 5 cấp thanh
    
    public short[] stats = new short[12];
    // 1 sinh mang
    // 3 phep thuat
    // 4 cong tren do
    // 5 giap tren do
    // 6 cri
    
    private boolean locked;	
    /**
     * One row per entry of effectNames, three values each. It stays null for misc items.
     */
    public byte[][] effectValues = null;	
    /**
     * Equipment sockets, each holding a gem index or -1 when empty. recomputeEffects skips any
     * negative entry.
     */
    public short[] gems = null;
    
    /**
     * Read only through getThreshold, so valid ids are 0..10.
     */
    private static int[] thresholds = {
        100,
        100,
        90,
        90,
        90,
        70,
        50,
        40,
        30,20,20
    };
    
    /**
     * These names are both the row order of effectValues and the search keys parseEffects looks
     * for in item text, so reordering them moves each effect to a different row.
     */
    private static String[] effectNames = {
        "Hút sinh mạng",
        "Hút công kích",
        "Phòng ngự miễn thương",
        "Mục tiêu hôn mê",
        "Mục tiêu chảy máu",
        "Mục tiêu phá vỡ",
        "Mục tiêu suy yếu",
        "Phụ thêm tổn thương",
        "Đạt được kinh nghiệm",
        "Đạt được kim tiền",
        "Vật phẩm đạt được"
    };

    private Item(){}

    public final short getIndex()
    {
        return state[1];
    }

    public final short getRank()
    {
        return state[2];
    }

    /**
     * Types outside 0..2 fall back to a fixed placeholder name.
     */
    public final String getName()
    {
        switch (state[0])
        {
            case 0:
                return Startup.equipTexts[state[1]][0];
            case 1:
                return Startup.gemTexts[state[1]][0];
            case 2:
                return Startup.miscTexts[state[1]][0];
        }
        return "Không có tên";
    }

    public final String getDescription()
    {
        switch (state[0])
        {
            case 0:
            {
                // Starts with data column 2 of the equipment row, then appends one '&'-prefixed
                // line for each of stats 4, 5, 6, 1 and 3 that is positive.
                StringBuffer buff = new StringBuffer();
                buff.append("Cần cấp bậc" + getStat(2));
                if (stats[4] > 0)
                    buff.append("&Công kích + " + stats[4]);
                if (stats[5] > 0)
                    buff.append("&Phòng ngự + " + stats[5]);
                if (stats[6] > 0)
                    buff.append("&Bạo kích + " + stats[6] + "%");
                if (stats[1] > 0)
                    buff.append("&Sinh mạng + " + stats[1]);
                if (stats[3] > 0)
                    buff.append("&Ma pháp + " + stats[3]);
                return buff.toString();
            }
            case 1:
                return Startup.gemTexts[state[1]][1];
            case 2:
                return Startup.miscTexts[state[1]][1];
        }
        return "Không có miêu tả";
    }

    public final String getExtra()
    {
        switch (state[0])
        {
            case 0:
                return Startup.equipTexts[state[1]][2];
            case 1:
                return Startup.gemTexts[state[1]][2];
            case 2:
                return Startup.miscTexts[state[1]][2];
        }
        return "Không có miêu tả";
    }

    /**
     * Equipment adds 100 per level above 1 and misc uses data column 6. Selling gives a fifth by
     * integer division: base 500 at level 3 is 700 and sells for 140. Unknown types give -1, or 0
     * when selling, because -1 / 5 is 0.
     */
    public final short getPrice(boolean sell)
    {
        short result = -1;
        switch (state[0])
        {
            case 0:
                result = (short)(Startup.equipData[state[1]][1] + (state[4] - 1) * 100);
                break;
            case 1:
                result = Startup.gemData[state[1]][1];
                break;
            case 2:
                result = Startup.miscData[state[1]][6];
                break;
        }
        return (short)(sell ? result / 5 : result);
    }

    public final short getSlot()
    {
        switch (state[0])
        {
            case 0:
                return Startup.equipData[state[1]][3];
            case 1:
                return Startup.gemData[state[1]][3];
            case 2:
                return Startup.miscData[state[1]][1];
        }
        return -1;
    }

    public final short getSpriteId()
    {
        switch (state[0])
        {
            case 0:
                return Startup.equipData[state[1]][0];
            case 1:
                return Startup.gemData[state[1]][0];
            case 2:
                return Startup.miscData[state[1]][0];
        }
        return -1;
    }

    /**
     * Two distinct items are equal whenever their names match, so items of one kind with different
     * levels or gems compare equal.
     */
    public final boolean equals(Object obj)
    {
        if (obj == null || obj.getClass() != getClass())
            return false;
        if (this == obj || getName().equals(((Item)obj).getName()))
            return true;
        return false;
    }

    public final short getStat(int i)
    {
        switch (state[0])
        {
            case 0:
                return Startup.equipData[state[1]][i];
            case 1:
                return Startup.gemData[state[1]][i];
            case 2:
                return Startup.miscData[state[1]][i];
        }
        return -1;
    }

    /**
     * For gems this returns the shared Startup.gemStats row rather than a per-instance array, so
     * writing into it changes every gem with that index.
     */
    public final short[] getStats()
    {
        switch (state[0])
        {
            case 0:
                return stats;
            case 1:
                return Startup.gemStats[state[1]];
            case 2:
                return stats;
        }
        return null;
    }

    /**
     * The key packs the type above bit 12 and the index into the low 12 bits: type 1, index 7
     * gives 4096|7 = 4103. Equipment starts at level 1 of 10 with four empty sockets (-1). Misc
     * items get no effectValues, and gems get no gem sockets.
     */
    public static Item create(short type, short index)
    {
        // A negative type or index returns null. A type above 2 still yields an item, with only
        // state 0, 1 and 3 set.
        if (index < 0 || type < 0)
            return null;
        Item i = new Item();
        i.state[0] = type;
        i.state[1] = index;
        i.state[3] = (short)(type << 12 | index);
        switch (type)
        {
            case 0:
                System.arraycopy(Startup.equipBaseStats[i.state[1]], 0, i.stats, 0, i.stats.length);
                i.state[4] = 1;
                i.state[5] = 10;
                i.gems = new short[4];
                for(  byte k = 0; k < i.gems.length; ++k )
                    i.gems[k] = -1;
                i.effectValues = parseEffects(type,index);
                break;
            case 1:
                i.effectValues = parseEffects(type,index);
                break;
            case 2:
                System.arraycopy(Startup.miscBaseStats[i.state[1]], 0, i.stats, 0, i.stats.length);
                break;
            default:
        }
        return i;
    }
    
    /**
     * Keeps the passed state and gem arrays themselves rather than copies. For equipment it sets
     * state 4 and 5 to 1 and 10 before recalc, whatever the passed array held.
     */
    public static Item createFromArrays(short[] state, short[]equipArr){
        if (state[1] < 0 || state[0] < 0)
            return null;
        Item i = new Item();
        i.state = state;
        switch (state[0])
        {
            case 0:
                System.arraycopy(Startup.equipBaseStats[i.state[1]], 0, i.stats, 0, i.stats.length);
                i.state[4] = 1;
                i.state[5] = 10;
                i.gems = equipArr;
                i.effectValues = parseEffects(state[0],state[1]);
                i.recalc();
                break;
            case 1:
                i.effectValues = parseEffects(state[0],state[1]);
                break;
            case 2:
                System.arraycopy(Startup.miscBaseStats[i.state[1]], 0, i.stats, 0, i.stats.length);
                break;
            default:
        }
        return i;
    }

    public final short getKey()
    {
        return state[3];
    }

    /**
     * Unlike equals, this throws when either argument is null.
     */
    public static final boolean sameName(Item i1,Item i2){
        return i1.getName().equals(i2.getName());
    }

    /**
     * Builds gems with indices 7 through 16.
     */
    public static final Item[] createDefaultItems(){
        Item[] items = new Item[10];
        for (short k = 0; k < 10; ++k)
                items[k] = create((short)1, (short)(k + 7));
        return  items;
    }

    /**
     * job selects the per-job id lists. type 0, 1 or 2 picks equipment, gems or misc, and any
     * other type returns null.
     */
    public static final Item[] createList(byte job, byte type)
    {
        int equipCount = Startup.jobEquipIds[job].length;
        int gemCount = Startup.jobGemIds[job].length;
        int miscCount = Startup.jobMiscIds[job].length;
        switch (type)
        {
            case 0:
            {
                Item[] items = new Item[equipCount];
                for (int j = 0; j < equipCount; ++j)
                    items[j] = create((short)0, Startup.jobEquipIds[job][j]);
                return items;
            }
            case 1:
            {
                Item[] items = new Item[gemCount];
                for (int k = 0; k < gemCount; ++k)
                    items[k] = create((short)1, Startup.jobGemIds[job][k]);
                return items;
            }
            case 2:
            {
                Item[] items = new Item[miscCount];
                for (int l = 0; l < miscCount; ++l)
                    items[l] = create((short)2, Startup.jobMiscIds[job][l]);
                return items;
            }
        }
        return null;
    }

    /**
     * No cap against state[5] is applied here; isMaxLevel reports when the cap is reached.
     */
    public final void upgrade()
    {
        ++state[4];
        recalc();
    }

    /**
     * Slot 0 adds to stat 4, and slot 1 to stat 5, the value 2 << (level - 2): level 3 gives 4 and
     * level 10 gives 512. Slot 4 adds (level - 1) * 2 to stat 6, or 25 when level - 1 equals
     * state[5]. Other slots return all zeros.
     */
    public final short[] getLevelBonus(short lv)
    {
        --lv;
        short temp = 0;
        short[] bonuses = new short[12];
        switch (getSlot())
        {
            case 0:
                temp = ((short)(2 << lv - 1));
                bonuses[4] = temp;
                break;	
            case 1:
                temp = ((short)(2 << lv - 1));
                bonuses[5] = temp;
                break;	
            case 4:
                if (lv == state[5])
                    temp = 25;
                else
                    temp = ((short)(lv * 2));
                bonuses[6] = temp;
                break;	
        }
        return bonuses;
    }

    /**
     * Slots 1 and 4 map to 18 and 19. Slot 0 and any other slot give 17.
     */
    public final int getGemId(){
        int id = 17;
        switch (getSlot())
        {
            case 0:
                id = 17;
                break;	
            case 1:
                id = 18;
                break;
            case 4:
                id = 19;
                break;
        }
        return id;
    }

    public static int getThreshold(int id)
    {
        return thresholds[id];
    }

    public final int getNextSkill()
    {
        switch (state[0])
        {
            case 0:
                return -1;
            case 1:
                return -1;
            case 2:
                return Startup.miscData[state[1]][2];
        }
        return -1;
    }

    /**
     * Only the first call stores a key; later calls return without change. create writes state[3]
     * directly without setting locked.
     */
    public final void setKey(int key)
    {
        if (locked)
            return;
        locked = true;
        state[3] = (short)key;
    }

    /**
     * Only meaningful for equipment: it reads equipBaseStats and needs gems and effectValues
     * to be non-null.
     */
    void recalc()
    {
        recomputeEffects();
    }	

    public final short getLevel()
    {
        return state[4];
    }

    public final boolean isMaxLevel()
    {
        return state[4] == state[5];
    }

    /**
     * Returns data column 0, the same value getSpriteId reads, without needing an Item instance.
     */
    public static short getBase(short type,short id)
    {
        if (id < 0)
            return -1;
        switch (type)
        {
            case 0:
                return Startup.equipData[id][0];
            case 1:
                return Startup.gemData[id][0];
            case 2:
                return Startup.miscData[id][0];
        }
        return -1;
    }

    /**
     * A negative type returns null. Index -1 and -2 give two fixed placeholder texts before any
     * table lookup.
     */
    public static String getNameOf(short type, short index)
    {
        if (type < 0)
            return null;
        if (index == -1)
            return "Chưa có gì";
        if (index == -2)
            return "Không mở ra";
        switch (type)
        {
            case 0:
                return Startup.equipTexts[index][0];
            case 1:
                return Startup.gemTexts[index][0];
            case 2:
                return Startup.miscTexts[index][0];
        }
        return "Không có tên";
    }

    /**
     * Caps only the upper end, so 100 + 50 gives 127. No lower bound is applied.
     */
    private static byte clampAdd(int a, int b)
    {
        if (a + b > 127)
            return 127;
        return (byte)(a + b);
    }

    /**
     * Resets every effect row, then sums the stats and effects of gems in non-negative sockets.
     * The final stats are the equipment base plus the level bonus plus the gem totals.
     */
    public final void recomputeEffects()
    {
        // Needs a row for every effect name, which holds when effectValues came from parseEffects.
        for (byte i = (byte)(effectNames.length - 1); i >= 0; --i)
        {
            effectValues[i][0] = 0;
            effectValues[i][1] = 0;
            effectValues[i][2] = 0;
        }
        short[] tempStats = new short[12];
        for (int i = 0; i < gems.length; ++i)
        {
            if (gems[i] < 0)
                continue;
            for (int j = tempStats.length - 1; j >= 0; --j)
                tempStats[j] += Startup.gemStats[gems[i]][j];
            byte[][] temp = parseEffects((short)1, gems[i]);
            for( int l = 0; l < temp.length; ++l)
            {
                effectValues[l][0] = clampAdd(effectValues[l][0], temp[l][0]);
                effectValues[l][1] = clampAdd(effectValues[l][1], temp[l][1]);
                effectValues[l][2] = clampAdd(effectValues[l][2], temp[l][2]);
            }
        }
        // Uses the current state[4], which is why upgrade increments the level before calling
        // recalc.
        short[] bonuses = getLevelBonus(state[4]);
        for (int i = tempStats.length - 1; i >= 0; --i)
            stats[i] = (short)(Startup.equipBaseStats[state[1]][i] + bonuses[i] + tempStats[i]);
    }

    /**
     * Equipment and gems read text column 2. A gem with null text, or any other type, returns
     * null. Each row stays 0 when its name does not appear in the text.
     */
    private static byte[][] parseEffects(short type,short index)
    {
        String effects= null;
        switch (type)
        {
            case 0:
                effects = Startup.equipTexts[index][2];
                break;
            case 1:
                effects = Startup.gemTexts[index][2];
                if (effects == null)
                    return null;
                break;
            default:
                return null;
        }
        byte[][] ret = new byte[effectNames.length][3];
        for (byte i = (byte)(effectNames.length - 1); i >= 0; --i)
        {
            int ind = effects.indexOf(effectNames[i]);
            if( ind >= 0)
            {
                // three 3-digit values follow the effect name
                int temp = ind + effectNames[i].length();
                // For example, effectNames[0] followed by 010005003 gives row 0 the values 10, 5
                // and 3. Each group must be three digits in byte range, or parseByte throws.
                byte first = Byte.parseByte(effects.substring(temp,temp += 3));
                byte second = Byte.parseByte(effects.substring(temp,temp += 3));
                byte third = Byte.parseByte(effects.substring(temp,temp += 3));
                ret[i][0] = first;
                ret[i][1] = second;
                ret[i][2] = third;
            }
        }
        return ret;
    }
    
    
    /**
     * Stores the gem's index, not the item, and only into an empty (-1) socket. It does not call
     * recalc, so stats change only on the next recalc or upgrade. A slot outside 0..3 throws.
     */
    public final boolean setGem(Item item, byte slot)
    {
        if (item == null)
            return false;
        if( gems[slot] == -1 )
        {
            gems[slot] = item.state[1];
            return true;
        }
        return false;
    }

    /**
     * Builds (type, index) pairs for every equipment and gem id of the job parsed from the extra
     * text, between the first 'M' and index 3. The length is (equipCount + gemCount) * 2, because
     * + binds before <<: 3 equipment and 2 gems give 10. When jobInfo column 1 is 0 the equipment
     * pairs come first; otherwise the gem pairs do.
     */
    public static short[] buildSlots(Item item)
    {
        String s = item.getExtra();
        byte job = (byte)Integer.parseInt(s.substring(s.indexOf('M') + 1, 3));
        int tab = Integer.parseInt(Startup.jobInfo[job][1]);
        int equipCount = Startup.jobEquipIds[job].length;
        int gemCount = Startup.jobGemIds[job].length;
        short[] slots = new short[equipCount + gemCount << 1];
        if (tab == 0)
        {
            for( int i = 0; i < equipCount; ++i)
            {
                slots[i * 2] = 0;
                slots[i * 2 + 1] = Startup.jobEquipIds[job][i];
            }
            for( int i = 0; i < gemCount; ++i)
            {
                slots[2 * (i + equipCount)] = 1;
                slots[2 * (i + equipCount) + 1] = Startup.jobGemIds[job][i];
            }
        }
        else
        {
            for( int i = 0; i < gemCount; ++i)
            {
                slots[i * 2] = 1;
                slots[i * 2 + 1] = Startup.jobGemIds[job][i];
            }
            for( int i = 0; i < equipCount; ++i)
            {
                slots[2 * (i + gemCount)] = 0;
                slots[2 * (i + gemCount) + 1] = Startup.jobEquipIds[job][i];
            }
        }
        return slots;
    }
}
