package org.dalvalio.ext;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import org.junit.jupiter.api.Test;

class DemoTest {

    @Test
    void runsToItsEndWhenTheGatewayCannotBeReached() {
        assertDoesNotThrow(() -> Demo.main(new String[0]));
    }
}
