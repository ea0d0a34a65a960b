/*
 * Gives DbOperations each entity's target table and column values.
 */
package com.zallerex.iorder.model.base;

import android.content.ContentValues;

public interface DbWritable {
    String getTableName();

    ContentValues toContentValues();
}
