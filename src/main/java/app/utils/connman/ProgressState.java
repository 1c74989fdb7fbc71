package app.utils.connman;

/**
 * Whether a progress row shows work in progress.
 */
enum ProgressState {
	IDLE,
	IN_PROGRESS
}
