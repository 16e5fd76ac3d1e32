/*
 * Exposes stored history entries to the UI as a StateFlow and launches deletions through the DAO
 * in the view model's scope.
 */
package com.ralrenor.feature.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralrenor.core.data.database.HistoryDao
import com.ralrenor.core.data.database.HistoryEntity
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class HistoryViewModel @Inject constructor(
    private val historyDao: HistoryDao,
) : ViewModel() {

    /**
     * Starts as an empty list and stays collected for five seconds after the last subscriber
     * leaves, so short gaps do not restart the query.
     */
    val historyEntries: StateFlow<List<HistoryEntity>> =
        historyDao.getAllHistory()
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    fun deleteEntry(id: Long) {
        viewModelScope.launch { historyDao.deleteEntry(id) }
    }

    fun clearHistory() {
        viewModelScope.launch { historyDao.clearHistory() }
    }
}
