/*
 * Keeps an ordered list of string key/value pairs and stores it in a small tag format where each
 * pair is written as <key><value></key>. In that format '<', '>' and '%' are escaped by a
 * preceding '%'. TextResource passes nearly every call to an inner List of Item objects. That list
 * either stays sorted by a locale Collator (binary search, duplicates kept together) or keeps
 * insertion order (linear search). load clears the list and parses a classpath resource through a
 * local Parser with one-character lookahead, while save writes the list to a file path; both use
 * the UnicodeBig charset, and keyed lookups act on the first matching pair.
 */
package com.dorteren.pulsarpicture;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.Collator;
import java.util.ArrayList;

public class TextResource {

    /*
    Text Resource
    Список пар ключ-значение, хранимый в файле с минимальной разметкой в стиле XML
    Класс ключей и значений List с поддержкой интернациональной чувствительности на основе локали
    Допускаются одинаковые значения и ключи
    */

    private String fileName = "";
    /**
     * Starts empty and flagged sorted, so pairs added before any setSorted(false) call go into
     * collation order.
     */
    private List list = new List();
    /**
     * Read by List.compare on every comparison, so it decides both search and insertion order;
     * English unless setLocale is called.
     */
    private java.util.Locale locale = java.util.Locale.ENGLISH;

    public TextResource()
    {
        // The empty name is only stored here; it is first used when load or save runs.
        this("");
    }

    public TextResource(String fileName)
    {
        super();
        this.fileName = fileName;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public int getCount()
    {
        return list.getCount();
    }

    public boolean isSorted()
    {
        return list.isSorted();
    }

    public void setSorted(boolean sorted)
    {
        // false only clears the flag and keeps the current order; true runs a full sort when the
        // list was flagged unsorted.
        list.setSorted(sorted);
    }

    public String getKey(int index)
    {
        return list.getKey(index);
    }

    public int setKey(int index, String key)
    {
        // In a sorted list the pair is moved to keep the order, so the returned index can differ
        // from the one passed in.
        return list.setKey(index, key);
    }

    public String getValue(int index)
    {
        return list.getValue(index);
    }

    public String getValue(String key)
    {
        // Returns an empty string both for a missing key and for an empty value; find tells the
        // two cases apart.
        return list.getValue(key);
    }

    public void setValue(int index, String value)
    {
        list.setValue(index, value);
    }

    public int setValue(String key, String value)
    {
        // Updates the first pair with an equal key, or adds a new pair when none exists; returns
        // the index of the changed or added pair.
        return list.setValue(key, value);
    }

    public int add(String key, String value)
    {
        // Returns where the pair ended up, which in a sorted list is its collation position rather
        // than the end.
        return list.add(key, value);
    }

    public int find(String key)
    {
        return list.find(key);
    }

    public void remove(int index)
    {
        list.remove(index);
    }

    public void remove(String key)
    {
        // Removes only the first pair with an equal key; further duplicates remain.
        list.remove(key);
    }

    public void clear()
    {
        list.clear();
    }

    public java.util.Locale getLocale()
    {
        // Returns a clone, so the caller gets its own Locale object.
        return (java.util.Locale)locale.clone();
    }

    public void setLocale(java.util.Locale locale)
    {
        // A null argument throws NullPointerException on clone before the field changes; existing
        // items are not reordered, so their order still comes from the previous collator.
        this.locale = (java.util.Locale)locale.clone();
    }

    public boolean load()
    {
        // Clearing first means a failed load still discards the old pairs, and pairs parsed before
        // an error stay in the list.
        clear();
        // Открываем поток на чтение

        BufferedReader reader = null;
        try {
            // Reads through the class loader from the classpath root, not from the file-system
            // path that save writes to. If the resource cannot be opened, the exception is
            // swallowed and reader stays null; the first read in the parse loop then throws, that
            // is caught, and load returns false.
            reader = new BufferedReader(new InputStreamReader(getClass().getResource("/"+fileName).openStream(), "UnicodeBig"));
        }
        catch (Exception exception) {
        }

        // Специальный дополнительный класс для парсинга
        class Parser
        {
            private BufferedReader reader;
            /**
             * One-character lookahead: -1 means nothing is buffered, otherwise the character
             * peeked but not yet consumed; at end of input it also holds -1.
             */
            private int bufferedChar = -1;
            /**
             * Once set to -1 it stays set, and every read method returns "" at once, so the load
             * loop stops after the current record.
             */
            private int error = 0;

            public Parser(BufferedReader reader)
            {
                this.reader = reader;
            }

            public int getError()
            {
                return error;
            }

            public void setError(int error)
            {
                this.error = error;
            }

            public int getLastChar()
            {
                return bufferedChar;
            }

            private int readChar() throws java.io.IOException
            {
                // Peeking twice without resetChar returns the same character, which lets a method
                // test a character and leave it for the next reader.
                if (bufferedChar != -1) return bufferedChar;
                bufferedChar = reader.read();
                return bufferedChar;
            }

            private void resetChar()
            {
                // Consumes the peeked character; the next readChar pulls a new one from the
                // stream.
                bufferedChar = -1;
            }

            public void skipSpaces() throws java.io.IOException
            {
                // Пропускаем пробелы
                if (error != 0) return;
                // Stops at the first non-blank character and leaves it buffered, or at end of
                // input with getLastChar() returning -1.
                while (true)
                {
                    // Достигли конца файла?
                    if (readChar() == -1) break;

                    // Не пробел?
                    switch ((char)bufferedChar)
                    {
                        case ' ':
                        case '\t':
                        case '\n':
                        case '\r': resetChar(); continue;
                    }

                    // Выходим из цикла
                    break;
                }
            }

            // Прочитать строку: <...>
            private String readString() throws java.io.IOException
            {
                // Reads up to, but not including, an unescaped '>', which stays buffered for the
                // caller's closing check. '%' makes the next character literal, so a%>b> yields
                // "a>b", and an unescaped '<' is kept as an ordinary character. End of input just
                // ends the string here, and the caller then sees -1 where it expects '>'.
                if (error != 0) return "";

                StringBuffer buffer = new StringBuffer(128);

                // Пока не обнаружено окончание строки
                while (readChar() != -1)
                {
                    // Получить обычный символ?
                    char c = (char)bufferedChar;

                    if (c == '>') break;

                    // Получить специальный символ?
                    if (c == '%')
                    {
                        resetChar();
                        // Достигнут конец файла?
                        if (readChar() == -1)
                        {
                            // Ошибка
                            error = -1;
                            // A '%' at the very end of input has nothing to escape, so it is an
                            // error.
                            break;
                        }
                        c = (char)bufferedChar;
                    }

                    // Выводим символ
                    buffer.append(c);

                    // Сбрасываем временный символ
                    resetChar();
                }
                return new String(buffer);
            }

            // Прочитать начало ключа: <key>
            public String readKeyBegin() throws java.io.IOException
            {
                if (error != 0) return "";

                // Blanks are not skipped here, so the three tags of one pair must follow each
                // other directly, as save writes them.
                char c = (char)readChar();
                if (c != '<')
                {
                    error = -1;
                    return "";
                }
                resetChar();

                String s = readString();

                // readString left the closing '>' buffered; at end of input the buffer holds -1,
                // whose char cast is not '>', so the tag counts as broken.
                c = (char)readChar();
                if (c != '>')
                {
                    error = -1;
                    // The partial string is returned, but error is set, so the load loop does not
                    // add it.
                    return s;
                }
                resetChar();

                return s;
            }

            // Прочитать значение: <value>
            public String readValue() throws java.io.IOException
            {
                if (error != 0) return "";

                // Same grammar as the opening key tag: '<', escaped text, '>'.
                char c = (char)readChar();
                if (c != '<')
                {
                    error = -1;
                    return "";
                }
                resetChar();

                String s = readString();

                c = (char)readChar();
                if (c != '>')
                {
                    error = -1;
                    return s;
                }
                resetChar();

                return s;
            }

            // Прочитать конец ключа: </key>
            public String readKeyEnd() throws java.io.IOException
            {
                if (error != 0) return "";

                char c = (char)readChar();
                if (c != '<')
                {
                    error = -1;
                    return "";
                }
                resetChar();

                // The closing tag must start with "</" exactly, with nothing between the two
                // characters.
                c = (char)readChar();
                if (c != '/')
                {
                    error = -1;
                    return "";
                }
                resetChar();

                String s = readString();

                c = (char)readChar();
                if (c != '>')
                {
                    error = -1;
                    return s;
                }
                resetChar();

                return s;
            }
        }

        // Создаем парсер
        Parser parser = new Parser(reader);

        // Обработка ошибок
        boolean loaded = false;

        {
            // Each pass reads one record of three tags; for example <name><Ann></name> adds key
            // "name" with value "Ann". The closing key must equal the opening one by
            // String.equals, and a record is added only when no tag failed.
            try
            {
                // Пока не ошибка
                while (parser.getError() == 0)
                {
                    // Пропускаем пробелы
                    parser.skipSpaces();
                    // Blank lines between records are allowed, and reaching end of input here is
                    // the normal finish.
                    if (parser.getLastChar() == -1) break;

                    // Пытаемся прочитать начало ключа
                    String key0 = parser.readKeyBegin();

                    // Пытаемся прочитать значение
                    String value = parser.readValue();

                    // Пытаемся прочитать конец ключа
                    String key1 = parser.readKeyEnd();

                    // Не одинаковые условия?
                    if (!key0.equals(key1)) parser.setError(-1);

                    // Ошибок не обнаружено?
                    if (parser.getError() == 0) add(key0, value);
                }
                // True only when the loop reached end of input with no parse error; an exception
                // from the reader skips this and leaves it false.
                loaded = parser.getError() == 0;
            }
            catch (Exception exception)
            {
            }
        }

        // Закрываем поток на чтение
        try
        {
            // With a null reader this throws, the exception is caught, and the load result is
            // returned unchanged.
            reader.close();
        }

        catch (Exception exception1)
        {
            // Обработка ошибок по желанию
        };

        // Возвращаем результат загрузки
        return loaded;
    }

    public boolean save()
    {
        boolean saved = false;

        OutputStreamWriter writer = null;
        try
        {
            // Opens fileName as a file-system path, replacing any existing file, with the
            // UnicodeBig charset that load reads.
            writer = new OutputStreamWriter(new FileOutputStream(fileName),  "UnicodeBig");
        }
        catch (Exception exception)
        {
            return false;
        }

        try
        {
            int count = list.getCount();

            // Перебираем все строки
            for (int i=0; i<count; i++)
            {
                // Берем строку
                String key = list.getKey(i);
                // Key, value and closing key are written back to back with no blanks; for example
                // key "a<b" with value "5%" becomes <a%<b><5%%></a%<b>.
                String value = list.getValue(i);

                // Записываем строку
                writer.write(EncodeKeyBegin(key));
                writer.write(EncodeValue(value));
                // A newline separates pairs, but none follows the last one; the loader skips
                // blanks between records either way.
                writer.write(EncodeKeyEnd(key));

                // Если не последняя строка
                if (i != count-1) writer.write("\n");
            }

            // Запись прошла успешно
            saved = true;
        }
        catch (Exception exception)
        {
            // Обработка ошибок по желанию
        }

        // Закрываем поток на запись
        try
        {
            // close flushes the writer, so a failure here returns false even when every write in
            // the loop succeeded.
            writer.close();
        }
        catch (Exception exception)
        {
            return false;
        }

        // Возвращаем результат записи
        return saved;
    }

    /**
     * Prefixes '<', '>' and '%' with '%' and copies every other character unchanged; readString
     * undoes this by taking the character after each '%' literally. Example: 50%>x becomes
     * 50%%%>x.
     */
    private String EncodeString(String s)
    {
        StringBuffer buffer = new StringBuffer(128);

        // Перебираем все символы
        int n=s.length();
        for(int i=0; i<n; i++)
        {
            // Берем символ
            char c = s.charAt(i);
            // Если это специальный символ, то вводим спецпризнак и изменяем символ
            switch(c)
            {
                case '<': buffer.append('%'); break;
                case '>': buffer.append('%'); break;
                case '%': buffer.append('%'); break;
            }
            // Выводим символ
            buffer.append(c);
        }
        return new String(buffer);
    }

    private String EncodeKeyBegin(String s)
    {
        return "<"+EncodeString(s)+">";
    }

    /**
     * The closing tag repeats the encoded key; load accepts the record only if it decodes to the
     * same key as the opening tag.
     */
    private String EncodeKeyEnd(String s)
    {
        return "</"+EncodeString(s)+">";
    }

    private String EncodeValue(String s)
    {
        return "<"+EncodeString(s)+">";
    }

    // Пара ключ-значение
    private class Item
    {
        /**
         * List reads and writes these fields directly instead of through accessors.
         */
        String key = "";
        String value = "";

        public Item()
        {
            this("","");
        }

        public Item(String key, String value)
        {
            super();
            this.key = key;
            this.value = value;
        }
    };

    // Список
    private class List
    {
        /**
         * Selects the search and insert strategy. The unsorted path only appends and never
         * reorders, and only sort sets the flag back to true.
         */
        private boolean sorted = true;
        private ArrayList<Item> list = new ArrayList<Item>();

        public int getCount() {
            return list.size();
        }

        public void clear() {
            list.clear();
        }

        private Item getItem(int index) {
            return list.get(index);
        }

        private String getKey(int index) {
            return getItem(index).key;
        }

        /**
         * Unsorted: the key is changed in place. Sorted: the item is removed and re-added with the
         * new key so it lands at its collation position, keeping its value. Example: keys [a, c,
         * e] and setKey(0, "d") give [c, d, e] and return 1.
         */
        public int setKey(int index, String key) {
            // Если не отсортировано
            if (!sorted) {
                // Меняем просто ключ
                getItem(index).key = key;
                // Возвращаем номер этого же индекса
                return index;
            }

            // Берем старый номер
            Item item = getItem(index);
            // Удаляем этот номер
            remove(index);
            // Добавляем значение с новым ключом
            item.key = key;
            // Возвращаем новый номер
            return add(item.key, item.value);
        }


        public String getValue(int index) {
            return getItem(index).value;
        }

        public String getValue(String key) {
            // Пытаемся найти значение
            int index = find(key);
            if (index < 0) return "";

            // Значение найдено
            return getValue(index);
        }

        public void setValue(int index, String value) {
            // Меняем просто значение
            getItem(index).value = value;
        }

        public int setValue(String key, String value) {
            // Поиск ключа
            int index = find(key);

            // Ключ найден?
            if (index >= 0) {
                setValue(index, value);
                return index;
            }

            // Добавляем новую пару
            return add(key, value);
        }

        public boolean isSorted() {
            return sorted;
        }

        /**
         * Turning sorting on sorts only when the flag was off; a list already flagged sorted is
         * not checked again.
         */
        public void setSorted(boolean value) {
            if (!value) sorted = false;
            else sort();
        }

        public void remove(int index) {
            list.remove(index);
        }

        public void remove(String key) {
            // Находим номер ключа
            int index = find(key);
            if (index >= 0) {
                // Удаляем значение
                remove(index);
            }
        }

        /**
         * Both strategies return the lowest index whose key is equal, or -1 when there is none.
         */
        public int find(String key) {
            if (sorted) return findSorted(key);
            else return findNotSorted(key);
        }

        // Сравнить две строки с помощью локали. Возвращает 0, -1 или 1
        private int compare(String string1, String string2) {
            // A Collator is fetched for every comparison using the enclosing TextResource's
            // current locale, so equality follows the collator rather than String.equals.
            java.text.Collator collator = Collator.getInstance(locale);

            int result = collator.compare(string1, string2);
            // Normalized to -1, 0 or 1 because the binary searches switch on exactly these values.
            if (result == 0) return 0;
            return result < 0 ? -1 : 1;
        }

        /**
         * Binary search; on a hit it walks left over equal keys, so duplicates resolve to the
         * first one. Example: keys [b, b, b, c] and key "b": l=0, r=3, m=1 hits, the walk moves to
         * 0, and 0 is returned.
         */
        private int findSorted(String key) {
            int l = 0, r = getCount()-1;

            while (l <= r)
            {
                // Вычисляем середину
                int m = (l+r)/2;

                switch (compare(key, getItem(m).key))
                {
                    // Продолжаем
                    case -1: r = m-1; break;
                    // Нашли, но равно ли?
                    case 0: while ((m > 0)&&(compare(key, getItem(m-1).key) == 0)) m--; return m;
                    // Продолжаем
                    case 1: l = m+1; break;
                }
            }
            // Не найдено
            return -1;
        }

        /**
         * Linear scan in list order, used while the list is flagged unsorted.
         */
        private int findNotSorted(String key) {
            int count = getCount();
            // Перебираем все значения
            for (int i=0; i<count; i++)
                if (compare(key, getItem(i).key) == 0) return i;
            // Не найдено
            return -1;
        }

        public int add(String key, String value) {
            // Сортировано?
            if (sorted) return addSorted(key, value);
            else return addNotSorted(key, value);
        }

        /**
         * Inserting at an explicit position can break collation order, so the sorted flag is
         * cleared.
         */
        public void add(int index, String key, String value) {
            list.add(index, new Item(key, value));
            sorted = false;
        }

        /**
         * Binary search for the insertion point. When the loop ends, index holds the same value as
         * l, which is why returning l reports the used position. Example: keys [a, c] and key "b":
         * m=0 compares greater, so index=l=1; m=1 compares less, so index=1 and r=0; "b" is
         * inserted at 1.
         */
        public int addSorted(String key, String value) {
            int l = 0, r = getCount()-1;
            int index = 0;

            // Пока l не встретится с r
            while (l <= r)
            {
                // Вычисляем середину
                int m = (l+r)/2;

                // A key equal to existing ones is inserted in front of all of them, so later find
                // and getValue(key) calls see the newest pair.
                switch (compare(key, getItem(m).key))
                {
                    // Продолжаем
                    case -1: index = m; r = m-1; break;
                    // Нашли, но равно ли?
                    case 0: while ((m > 0)&&(compare(key, getItem(m-1).key)==0)) m--;
                        // Вставляем значение в список
                        list.add(m, new Item(key, value));
                        // Возвращаемся
                        return m;
                    // Продолжаем
                    case 1: index = l = m+1; break;
                }
            }
            // Вставляем значение в найденную позицию
            list.add(index, new Item(key, value));
            // Возращаем использованную позицию вставки
            return l;
        }

        public int addNotSorted(String key, String value) {
            list.add(new Item(key, value));
            // Appends at the end, so the new pair's index is the last one.
            return getCount()-1;
        }

        /**
         * Clears the flag as any reorder does; sort sets it back once its loops finish.
         */
        private void exchange(int index0, int index1) {
            // Меняем местами
            Item temp = list.get(index0);
            list.set(index0, list.get(index1));
            list.set(index1, temp);
            sorted = false;
        }

        /**
         * Exchange sort with O(n²) comparisons. For each position i it swaps in any later key that
         * collates before the current one, so after pass i that position holds the smallest
         * remaining key.
         */
        public void sort() {
            // Уже отсортирован?
            if (sorted) return;

            // Сортируем все строки
            int n = getCount();
            for (int i=0; i<n-1; i++)
                for (int j=i+1; j<n; j++)
                    if (compare(getKey(i), getKey(j))>0) exchange(i,j);

            // Все теперь сортировано
            sorted = true;
        }
    };

};
