package com.pax.poslink.fullIntegration;

/**
 * Characters typed into or deleted from the input area the caller placed.
 */
public interface BaseEnterSecurityCallback {
    void onAddedSecurityCharacter();

    void onDeletedSecurityCharacter();
}
