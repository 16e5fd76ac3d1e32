/*
 * Immutable value holding one tool's label, category, icon, search keywords and navigation route.
 */
package com.ralrenor.feature.home

import androidx.compose.ui.graphics.vector.ImageVector

data class Tool(
    val id: String,
    val title: String,
    val category: String,
    val icon: ImageVector,
    val keywords: List<String>,
    val route: String
)
