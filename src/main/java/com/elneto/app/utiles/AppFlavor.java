package com.elneto.app.utiles;

/**
 * The build's flavour: REFEREE is the full referee app; FFRM is the federation's app, and
 * FFRM_DELEGATE its team delegates' one. The federation's flavours record who took part rather
 * than full statistics, and leave results and points to the federation.
 */
public enum AppFlavor {
	REFEREE,
	FFRM,
	FFRM_DELEGATE;

	public boolean hidesPostpone() {
		return this != REFEREE;
	}

	/** Every flavour keeps a player without a passed health check out of the match. */
	public boolean isHealthCheckEnabled() {
		return true;
	}

	public boolean isParticipacion() {
		return this != REFEREE;
	}

	public boolean isBasic() {
		return this != REFEREE;
	}

	public boolean ocultaPuntuacion() {
		return this != REFEREE;
	}
}
