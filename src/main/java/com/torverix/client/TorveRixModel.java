/*
 * Poses a humanoid model for TorveRixEntity by letting HumanoidModel compute the base pose and
 * then overriding parts in three passes. The first is an eased arm swing while the attack value is
 * above zero, the second an age-driven walk cycle while the entity is scene walking, and the third
 * a fixed crouch pose. Later passes overwrite what earlier ones set on the same fields, so the
 * order of the blocks decides which pose wins.
 */
package com.torverix.client;

import com.torverix.entity.TorveRixEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Pose;

public class TorveRixModel extends HumanoidModel<TorveRixEntity> {

    public TorveRixModel(ModelPart root) {
        super(root);
    }

    @Override
    public void m_6973_(TorveRixEntity entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);

        // Overhead swing animation while attacking
        float attackPhase = entity.m_21324_(ageInTicks - Mth.m_14143_(ageInTicks));
        if (attackPhase > 0.0F) {
            float p = attackPhase;
            // Ease-out curve: p = 0.5 gives 0.75, so f_104204_ becomes -0.125, f_104205_ becomes
            // -0.075, and 0.175 is added to f_102812_.f_104203_.
            float eased = 1.0F - (1.0F - p) * (1.0F - p);
            this.f_102811_.f_104203_ = Mth.m_14179_(eased, -2.6F, 0.6F);
            this.f_102811_.f_104204_ = -0.5F * (1.0F - eased);
            this.f_102811_.f_104205_ = -0.3F * (1.0F - eased);
            // Added to rather than replaced, so the angle super set for f_102812_ is kept.
            this.f_102812_.f_104203_ += 0.7F * (1.0F - eased);
        }

        // Custom scene-walk animation override
        if (entity.isSceneWalking()) {
            float cycle = ageInTicks * 0.6662F;
            float amt = 0.7F;
            this.f_102813_.f_104203_  = Mth.m_14089_(cycle) * 1.4F * amt;
            // The pi offset puts this part half a cycle from f_102813_. Legs reach plus or minus
            // 0.98 and arms 0.7, driven by ageInTicks alone, so limbSwing plays no part here.
            this.f_102814_.f_104203_  = Mth.m_14089_(cycle + 3.1415927F) * 1.4F * amt;
            this.f_102811_.f_104203_  = Mth.m_14089_(cycle + 3.1415927F) * 1.0F * amt;
            this.f_102812_.f_104203_  = Mth.m_14089_(cycle) * 1.0F * amt;
        }

        // Any one of the three sources triggers the crouch pose, and it overwrites the arm angles
        // set by the attack and walk blocks above.
        boolean isCrouching = entity.m_6144_() || entity.m_20089_() == Pose.CROUCHING || this.f_102817_;

        if (isCrouching) {
            // Body bending forward
            this.f_102810_.f_104203_ = 0.65F;

            // Head lowered into shoulders
            this.f_102808_.f_104201_ = 4.2F;

            // Torso compression
            this.f_102810_.f_104201_ = 3.2F;

            // Arm height
            this.f_102811_.f_104201_ = 5.2F;
            this.f_102812_.f_104201_ = 5.2F;

            // Legs shifted back
            this.f_102813_.f_104202_ = 4.0F;
            this.f_102814_.f_104202_ = 4.0F;

            // Leg height
            this.f_102813_.f_104201_ = 12.2F;
            this.f_102814_.f_104201_ = 12.2F;

            // Compact arm tucking
            this.f_102811_.f_104203_ = 0.5F;
            this.f_102812_.f_104203_ = 0.5F;
        }
    }
}
