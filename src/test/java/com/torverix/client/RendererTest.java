/*
 * Checks Green Steve's client renderer and model, using one server and client started once for the
 * class. The renderer is fetched from the client for the registered entity type, and the tests
 * read its skin and its single glow layer. They then pose the model with fresh entities to check
 * swing timing, the scene walk and the crouch pose. All tests pose the same model object, so each
 * assertion reads the values left by the pose call just before it. Floats are compared within EPS.
 */
package com.torverix.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.torverix.ModEntities;
import com.torverix.TestGame;
import com.torverix.entity.TorveRixEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Pose;
import net.minecraftforge.fml.ModLoader;

class RendererTest {
    /**
     * Tolerance for the float checks, since cosines and eased angles are not exact.
     */
    private static final float EPS = 1e-5F;
    private static MinecraftServer server;
    /**
     * Must be a TorveRixRenderer, otherwise the assertInstanceOf in start fails and every test in
     * the class fails with it.
     */
    private static TorveRixRenderer renderer;

    @BeforeAll
    static void start() {
        server = new MinecraftServer(TestGame.freshGameDir().resolve("world"));
        ModLoader.get();
        server.start();
        Minecraft.m_91087_().start();
        renderer = assertInstanceOf(TorveRixRenderer.class,
                Minecraft.m_91087_().getRenderer(ModEntities.GREEN_STEVE.get()));
    }

    /**
     * A new entity per call, so swing, walk and crouch state from one test never reaches another.
     */
    private static TorveRixEntity newSteve() {
        return ModEntities.GREEN_STEVE.get().m_20615_(server.m_129783_());
    }

    @Test
    void greenSteveIsDrawnWithHisSkinAndGlowingEyes() {
        ResourceLocation skin = renderer.m_5478_(newSteve());
        assertEquals(new ResourceLocation("torverix", "textures/entity/green_steve.png"), skin);
        assertEquals(1, renderer.getLayers().size());
        TorveRixEyesLayer eyes = assertInstanceOf(TorveRixEyesLayer.class, renderer.getLayers().get(0));
        ResourceLocation glow = eyes.m_5708_().getTexture();
        assertEquals(new ResourceLocation("torverix", "textures/entity/green_steve_glow.png"), glow);
        // Both textures must exist on the classpath as assets/<namespace>/<path>, e.g.
        // assets/torverix/textures/entity/green_steve.png.
        for (ResourceLocation texture : new ResourceLocation[] {skin, glow}) {
            String path = "assets/" + texture.getNamespace() + "/" + texture.getPath();
            assertNotNull(getClass().getClassLoader().getResource(path), path);
        }
    }

    @Test
    void aSwingRaisesTheRightArmAndEasesItDownForSixTicks() {
        TorveRixModel model = renderer.getModel();
        TorveRixEntity steve = newSteve();
        steve.f_19797_ = 100;
        // The swing starts with the field at 100; setting it to 103 and later 106 places the pose
        // three and six ticks after that start.
        steve.m_6674_(InteractionHand.MAIN_HAND);

        // Three ticks in: progress 0.5, eased 0.75.
        steve.f_19797_ = 103;
        model.m_6973_(steve, 0, 0, 103.0F, 0, 0);
        assertEquals(-0.2F, model.f_102811_.f_104203_, EPS);
        assertEquals(-0.125F, model.f_102811_.f_104204_, EPS);
        assertEquals(-0.075F, model.f_102811_.f_104205_, EPS);
        assertEquals(0.175F, model.f_102812_.f_104203_, EPS);

        // The swing is over after six ticks: the arms keep the base pose.
        steve.f_19797_ = 106;
        model.m_6973_(steve, 0, 0, 106.0F, 0, 0);
        assertEquals(0.0F, model.f_102811_.f_104203_, EPS);
        assertEquals(0.0F, model.f_102811_.f_104204_, EPS);
        assertEquals(0.0F, model.f_102812_.f_104203_, EPS);
    }

    @Test
    void theSceneWalkSwingsTheLimbsEvenStandingStillAndOverridesASwing() {
        TorveRixModel model = renderer.getModel();
        TorveRixEntity steve = newSteve();
        steve.setSceneWalking(true);
        steve.m_6674_(InteractionHand.MAIN_HAND);

        // With age 0.5, c = cos(0.3331) ≈ 0.945, so the legs expect ±0.926 and the arms ∓0.661
        // even though the movement arguments passed are 0.
        float age = 0.5F;
        float c = (float) Math.cos(age * 0.6662F);
        model.m_6973_(steve, 0, 0, age, 0, 0);
        assertEquals(c * 1.4F * 0.7F, model.f_102813_.f_104203_, EPS);
        assertEquals(-c * 1.4F * 0.7F, model.f_102814_.f_104203_, EPS);
        // The right arm swings against the right leg and the left arm against the left leg, and no
        // trace of the swing started above remains.
        assertEquals(-c * 0.7F, model.f_102811_.f_104203_, EPS);
        assertEquals(c * 0.7F, model.f_102812_.f_104203_, EPS);
    }

    @Test
    void crouchingSetsTheCrouchPoseOverWalkAndSwing() {
        TorveRixModel model = renderer.getModel();
        TorveRixEntity sneaking = newSteve();
        sneaking.m_20260_(true);
        sneaking.setSceneWalking(true);
        sneaking.m_6674_(InteractionHand.MAIN_HAND);
        // Sneaking together with the scene walk and a swing still yields the crouch pose, so
        // crouching takes precedence over both.
        model.m_6973_(sneaking, 0, 0, 0.5F, 0, 0);
        assertCrouchPose(model);

        // The crouching pose alone (the shore crouch sets it without sneaking) is enough.
        TorveRixEntity posed = newSteve();
        posed.m_20124_(Pose.CROUCHING);
        model.m_6973_(posed, 0, 0, 0.5F, 0, 0);
        assertCrouchPose(model);
    }

    /**
     * Requires the two arms to get identical values and the two legs to get identical values,
     * while the body and head each have their own; a change to the crouch pose must update all of
     * these numbers.
     */
    private static void assertCrouchPose(TorveRixModel model) {
        assertEquals(0.65F, model.f_102810_.f_104203_, EPS);
        assertEquals(3.2F, model.f_102810_.f_104201_, EPS);
        assertEquals(4.2F, model.f_102808_.f_104201_, EPS);
        for (ModelPart arm : new ModelPart[] {model.f_102811_, model.f_102812_}) {
            assertEquals(5.2F, arm.f_104201_, EPS);
            assertEquals(0.5F, arm.f_104203_, EPS);
        }
        for (ModelPart leg : new ModelPart[] {model.f_102813_, model.f_102814_}) {
            assertEquals(12.2F, leg.f_104201_, EPS);
            assertEquals(4.0F, leg.f_104202_, EPS);
        }
    }
}
