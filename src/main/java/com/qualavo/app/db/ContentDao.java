/*
 * Declares access to the contents table, filtered by a type string. It has a Flow for reading by
 * type and suspend functions for insert, delete by type and delete all.
 */
package com.qualavo.app.db;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

public interface ContentDao {
    Flow<List<ContentEntity>> getContentsByType(String type);

    Object insertContents(List<ContentEntity> contents, Continuation<? super Unit> continuation);

    Object deleteByType(String type, Continuation<? super Unit> continuation);

    Object deleteAll(Continuation<? super Unit> continuation);
}
